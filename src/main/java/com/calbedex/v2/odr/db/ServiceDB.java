/*
 * Stores pending HTTP report tasks as rows of the SQLite table report_data_table, encrypting the
 * url, request head and request params on write and decrypting them on read. Each operation takes
 * the shared lock, opens the database through the helper, works inside one transaction, then ends
 * the transaction and closes the database in finally. The asyn* methods post that work to one
 * background HandlerThread, so they run one at a time in posting order, while the Syn methods run
 * on the caller's thread. initialize must run before any other call because it creates both the
 * helper and the handler; stop ends the background looper. Queries return at most ten decrypted
 * tasks per call through QueryResult.
 */
package com.calbedex.v2.odr.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.odr.bean.ReportTask;
import com.calbedex.v2.odr.utils.CryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServiceDB {


	/**
	 * Looper handler of the background thread; every asyn* method posts its Runnable here, so
	 * those tasks run in the order they were posted.
	 */
	private Handler dbOperateHandler;
	/**
	 * Held around every open, transaction and close sequence, so caller-thread methods and
	 * background tasks never use the database at the same time.
	 */
	private Lock lock = new ReentrantLock();
	private static final String TAG = "SkynetReport_ServiceDB";
	
	/**
	 * Assigned only by initialize; until then every database method fails on a null helper.
	 */
	ReportDBHelper dbHelper;
	
	/**
	 * Receives the same task object that was passed in, with its reportCount already increased by
	 * one.
	 */
	public interface UpdateResult
	{
		void onUpdated(ReportTask report);
		
	}
	
	/**
	 * Receives the task whose _id was used in the delete, even if no row matched that id.
	 */
	public interface DeleteResult
	{
		void onDeleteFinished(ReportTask report);
	}
	
	/**
	 * onQueryResult is called once per row read, then onQueryFinish once; both run while the lock
	 * is held and the transaction is still open.
	 */
	public interface QueryResult
	{
		/**
		 * 查询到的单条记录
		 * @param report 解密后的上报任务
		 */
		 void onQueryResult(ReportTask report);		
	
		/**
		 * 查询完成
		 */
		void onQueryFinish(boolean isFinish,int count);
	}
	
	/**
	 * Exceptions are printed and swallowed, so a failure leaves the helper or handler null. A
	 * second call starts another thread and replaces the handler.
	 */
	public void initialize(Context context)
	{
		try {
			lock.lock();
			 dbHelper = new ReportDBHelper(context);
			 HandlerThread dbOperateThread = new HandlerThread("db_operate_thread");
		     dbOperateThread.start();
		     dbOperateHandler = new Handler(dbOperateThread.getLooper());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			lock.unlock();
		}
	}
	
	/**
	 * Returns at once; the insert runs later on the background thread. reportCount is raised
	 * before it is stored, so a task at 0 is saved with 1, and recordId is not set on the task.
	 */
	public void asynInsert(final ReportTask reportObj)
	{
		final Runnable insertTask = new Runnable() {
			
			@Override
			public void run() {
				
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getWritableDatabase();
					if (db != null && db.isOpen()) {
						try {
							db.beginTransaction();
							ContentValues cv = new ContentValues();
							String httpRequestParams = reportObj.getRequestParams();
							// An empty params or head string is left out of the ContentValues, so
							// that column gets no value, while the url is always encrypted and
							// stored.
							if (!TextUtils.isEmpty(httpRequestParams)) {		
								httpRequestParams = new CryptUtils(getCryptText()).encrypt(httpRequestParams);
								cv.put("http_request_params", httpRequestParams);
							}
							
							String httpRequestHead = reportObj.getRequestHead();
							if (!TextUtils.isEmpty(httpRequestHead)) {
								httpRequestHead = new CryptUtils(getCryptText()).encrypt(httpRequestHead);
								cv.put("http_request_head", httpRequestHead);
							}
							cv.put("method", reportObj.getMethod());
							String url = reportObj.getUrl();
							url = new CryptUtils(getCryptText()).encrypt(url);
							cv.put("url", url);
							reportObj.reportCount++;
							cv.put("report_count", reportObj.reportCount);
							db.insert("report_data_table", null, cv);							
							db.setTransactionSuccessful();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// If setTransactionSuccessful was not reached, endTransaction rolls the insert
					// back.
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}
			}
		};
		
		// Throws NullPointerException on the caller's thread if initialize has not run.
		dbOperateHandler.post(insertTask);
	}
	
	/**
	 * Runs on the caller's thread, stores reportCount unchanged and writes the new row id back
	 * into the task.
	 */
	public void insertSyn(final ReportTask reportObj)
	{
		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = dbHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				String httpRequestParams = reportObj.getRequestParams();				
				
				if (!TextUtils.isEmpty(httpRequestParams)) {
					
				httpRequestParams = new CryptUtils(getCryptText()).encrypt(httpRequestParams);
					
					cv.put("http_request_params", httpRequestParams);
				}
				
				String httpRequestHead = reportObj.getRequestHead();
				if (!TextUtils.isEmpty(httpRequestHead)) {
					httpRequestHead = new CryptUtils(getCryptText()).encrypt(httpRequestHead);
					cv.put("http_request_head", httpRequestHead);
				}
				cv.put("method", reportObj.getMethod());
				String url = reportObj.getUrl();
				url = new CryptUtils(getCryptText()).encrypt(url);
				cv.put("url", url);
				cv.put("report_count", reportObj.reportCount);
				// insert returns the new row id, or -1 on failure; it is turned into an int
				// through a String, so an id beyond int range throws NumberFormatException, which
				// the Throwable handler catches, leaving recordId unchanged and the insert rolled
				// back.
				reportObj.setRecordId(Integer.valueOf(String.valueOf(db.insert("report_data_table", null, cv))));
				db.setTransactionSuccessful();
			}
		} catch (Throwable e) {
			Log.e(TAG, "Method:insertSyn Error:"+e.getMessage());
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			lock.unlock();
		}
	}
	
	/**
	 * Reads rows in the order the query returns them, up to ten per call, on the caller's thread.
	 */
	public void synQueryReportRecord(QueryResult cb)
	{
		SQLiteDatabase db = null;
		int count = 0;
		boolean callbackResult = true;
		try {
			lock.lock();
			db = dbHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				db.beginTransaction();				
				
				Cursor c = db.query("report_data_table", null, null, null, null, null, null);				
				if (c != null && c.moveToFirst()) {
					count = c.getCount();
					// 每次最多取10条
					if (count > 10) {
						count = 10;
					}
					// Examples: 25 rows give count 10 and isFinish false; exactly 10 rows also
					// give false; 4 rows give 4 and true; an empty table skips this block, giving
					// 0 and true.
					if (count >= 10) {
						callbackResult = false;
					}
					
					for (int index = 0; index < count; ++index) {
						String http_request_head = c.getString(c.getColumnIndex("http_request_head"));
						String http_request_params = c.getString(c.getColumnIndex("http_request_params"));
						String method = c.getString(c.getColumnIndex("method"));
						String url = c.getString(c.getColumnIndex("url"));
						int id = c.getInt(c.getColumnIndex("_id"));
						ReportTask  newReportTask = new ReportTask();
						newReportTask.setMethod(method);
						// Each column is decrypted with a new CryptUtils built from the same key
						// string the insert methods use to encrypt.
						newReportTask.setUrl(new CryptUtils(getCryptText()).decrypt(url));
						newReportTask.setRequestParams(new CryptUtils(getCryptText()).decrypt(http_request_params));
						newReportTask.setRequestHead(new CryptUtils(getCryptText()).decrypt(http_request_head));	
						newReportTask.setReportCount(c.getInt(c.getColumnIndex("report_count")));
						newReportTask.setRecordId(id);
						c.moveToNext();
						if(cb!=null)
						{
							cb.onQueryResult(newReportTask);
						}
						
					}
					// Reached only when the cursor has a first row; for an empty table the read
					// transaction ends without it.
					db.setTransactionSuccessful();
				}
				if (c != null) {
					c.close();
				}
			}
			
			if (cb != null)
			{
				// Also reached for an empty table, but skipped if an exception was thrown earlier;
				// it runs before endTransaction.
				cb.onQueryFinish(callbackResult,count);
			}
			
		} catch (Exception e) {
			Log.e(TAG, "Method:insertSyn Error:"+e.getMessage());
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			lock.unlock();
		}		
	
	}
	
	/**
	 * Same as asynInsert except that reportCount is stored as it is, without being increased.
	 */
	public void asynInsertDbOnDisconnect(final ReportTask reportObj)
	{
		final Runnable insertTask = new Runnable() {
			
			@Override
			public void run() {
				
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getWritableDatabase();
					if (db != null && db.isOpen()) {
						db.beginTransaction();
						try {
							ContentValues cv = new ContentValues();
							
							String httpRequestParams = reportObj.getRequestParams();
							
							if (!TextUtils.isEmpty(httpRequestParams)) {	
								httpRequestParams = new CryptUtils(getCryptText()).encrypt(httpRequestParams);
								cv.put("http_request_params", httpRequestParams);
							}
							
							String httpRequestHead = reportObj.getRequestHead();
							if (!TextUtils.isEmpty(httpRequestHead)) {
								httpRequestHead = new CryptUtils(getCryptText()).encrypt(httpRequestHead);
								cv.put("http_request_head", httpRequestHead);
							}
							cv.put("method", reportObj.getMethod());
							String url = reportObj.getUrl();
							url = new CryptUtils(getCryptText()).encrypt(url);
							cv.put("url", url);
							cv.put("report_count", reportObj.reportCount);
							db.insert("report_data_table", null, cv);							
							db.setTransactionSuccessful();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}
			}
		};
		
		dbOperateHandler.post(insertTask);
	}
	
	/**
	 * Same ten-row limit and isFinish rule as synQueryReportRecord, but run on the background
	 * thread, so both callbacks are called on that thread.
	 */
	public void asynQueryReportRecord(final QueryResult cb)
	{
		final Runnable queryTask=new Runnable() {
			
			@Override
			public void run(){
				SQLiteDatabase db = null;
				int count = 0;
				boolean callbackResult = true;
				try {
					lock.lock();
					db = dbHelper.getReadableDatabase();
					if (db != null && db.isOpen()) {
						db.beginTransaction();				
						
						Cursor c = db.query("report_data_table", null, null, null, null, null, null);				
						if (c != null ) {
							if (c.moveToFirst()) {
								count = c.getCount();							
								// 每次最多取10条
								if (count > 10) {
									count = 10;
								}
								if (count >= 10) {
									callbackResult = false;
								}
								for (int index = 0; index < count; ++index) {
									String http_request_head = c.getString(c.getColumnIndex("http_request_head"));
									String http_request_params = c.getString(c.getColumnIndex("http_request_params"));
									String method = c.getString(c.getColumnIndex("method"));
									String url = c.getString(c.getColumnIndex("url"));
									int id = c.getInt(c.getColumnIndex("_id"));
									ReportTask  newReportTask = new ReportTask();
									newReportTask.setMethod(method);
									newReportTask.setUrl(new CryptUtils(getCryptText()).decrypt(url));
									newReportTask.setRequestParams(new CryptUtils(getCryptText()).decrypt(http_request_params));
									newReportTask.setRequestHead(new CryptUtils(getCryptText()).decrypt(http_request_head));	
									newReportTask.setReportCount(c.getInt(c.getColumnIndex("report_count")));
									newReportTask.setRecordId(id);
									c.moveToNext();
									if(cb!=null)
									{
										cb.onQueryResult(newReportTask);
									}
									
								}
							}
							c.close();
							// Unlike the synchronous query, this is reached whenever the cursor is
							// non-null, including for an empty table.
							db.setTransactionSuccessful();
						}						
					}					
					
					if (cb != null)
					{
						cb.onQueryFinish(callbackResult,count);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}			
				
			}
		};
		
		dbOperateHandler.post(queryTask);
	}
	
	/**
	 * Rebuilds the table on the background thread: every row, with no ten-row limit, is read into
	 * memory, the table is dropped and recreated, and the rows are inserted again. Values are
	 * copied without decrypting, so stored ciphertext moves across unchanged; _id is not copied,
	 * so rows get new ids and recordId values from earlier queries may no longer point to the same
	 * row.
	 */
	public void onDbUpgrade()
	{
		final Runnable queryTask=new Runnable() {
			
			@Override
			public void run(){
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getReadableDatabase();
					
					List<ReportTask> reportDataQueue = new ArrayList<ReportTask>();
					
					if (db != null && db.isOpen()) {
						db.beginTransaction();				
						
						// 读出旧表数据，重建表后原样写回
						Cursor c = db.query("report_data_table", null, null, null, null, null, null);				
						if (c != null) {
							if (c.moveToFirst()) {
								int count = c.getCount();
								for (int index = 0; index < count; ++index) {
									String http_request_head = c.getString(c.getColumnIndex("http_request_head"));
									String http_request_params = c.getString(c.getColumnIndex("http_request_params"));
									String method = c.getString(c.getColumnIndex("method"));
									String url = c.getString(c.getColumnIndex("url"));
									
									ReportTask  newReportTask = new ReportTask();
									newReportTask.setReportCount(c.getInt(c.getColumnIndex("report_count")));
									newReportTask.setMethod(method);
									newReportTask.setUrl(url);
									newReportTask.setRequestParams(http_request_params);
									newReportTask.setRequestHead(http_request_head);
									reportDataQueue.add(newReportTask);
									c.moveToNext();
								}
							}
							c.close();
						}
						// Drop and create run on the same db inside the open transaction, so an
						// exception before setTransactionSuccessful rolls back the rebuild along
						// with the row copies.
						dbHelper.dropTable(db);
						dbHelper.onCreate(db);						
						
						if (!reportDataQueue.isEmpty()) {
							int size = reportDataQueue.size();
							if (db != null && db.isOpen()) {
								for (int index = 0; index < size; ++index) {
									// Each row has its own try, so a failed insert skips only that
									// row while the others are still copied.
									try {
										ReportTask reportObj = reportDataQueue.get(index);
										ContentValues cv = new ContentValues();
										cv.put("report_count", reportObj.getReportCount());
										String httpRequestParams = reportObj.getRequestParams();									
										if (!TextUtils.isEmpty(httpRequestParams)) {		
											cv.put("http_request_params", httpRequestParams);
										}
										String httpRequestHead = reportObj.getRequestHead();
										if (!TextUtils.isEmpty(httpRequestHead)) {
											cv.put("http_request_head", httpRequestHead);
										}
										cv.put("method", reportObj.getMethod());
										String url = reportObj.getUrl();
										cv.put("url", url);
										db.insert("report_data_table", null, cv);							
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}						
							}
						}
						
						db.setTransactionSuccessful();						
					}				
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}			
				
			}
		};
		
		dbOperateHandler.post(queryTask);
	}
  
	/**
	 * Deletes the row whose _id equals id on the caller's thread and returns 0 in every case, so
	 * the return value tells nothing about success.
	 */
	public int deleteReportRecord(int id)
	{
		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = dbHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				db.beginTransaction();				
				String sql = "delete from report_data_table where _id='"+id+"'";				
				db.execSQL(sql);
				db.setTransactionSuccessful();				
			}				
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			lock.unlock();
		}
		
		return 0;
	}

	/**
	 * Increases the task's reportCount by one and writes only report_count to the row whose _id
	 * equals recordId. The callback runs even when the database was not open, but not after an
	 * exception.
	 */
	public void asynUpdateReportRecord(final ReportTask reportObj,final UpdateResult cb)
	{
		final Runnable updateTask=new Runnable() {
			
			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getReadableDatabase();
					if (db != null && db.isOpen()) {						
						db.beginTransaction();
						ContentValues cv = new ContentValues();
						reportObj.reportCount++;
						cv.put("report_count", reportObj.reportCount);
				// A recordId that was never set yields whatever default the field holds, and the
				// update then matches no row or some other row.
				String id=""+reportObj.recordId;
				db.update("report_data_table", cv, "_id=?",new String[]{id});		
						db.setTransactionSuccessful();
					}	
					
					if (cb != null)
					{
						cb.onUpdated(reportObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}
			}
		};
		
		dbOperateHandler.post(updateTask);
	}

	
	/**
	 * Runs on the caller's thread; the callback is called after setTransactionSuccessful but
	 * before endTransaction commits the delete.
	 */
	public void SynDeleteReportRecord(final ReportTask reportObj, final DeleteResult cb){
	
		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = dbHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				db.beginTransaction();				
				String sql = "delete from report_data_table where _id='"+reportObj.getRecordId()+"'";				
				db.execSQL(sql);
				Log.d(TAG, "SynDeleteReportRecord:"+sql);
				db.setTransactionSuccessful();				
			}				
			
			if (cb != null)
			{  
				cb.onDeleteFinished(reportObj);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			lock.unlock();
		}
		
	}
	
	/**
	 * Same delete as SynDeleteReportRecord, posted to the background thread, so the callback runs
	 * on that thread.
	 */
	public void asynDeleteReportRecord(final ReportTask reportObj, final DeleteResult cb)
	{
		final Runnable deleteTask= new Runnable() {
			
			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					lock.lock();
					db = dbHelper.getReadableDatabase();
					if (db != null && db.isOpen()) {
						db.beginTransaction();				
						String sql = "delete from report_data_table where _id='"+reportObj.getRecordId()+"'";				
						db.execSQL(sql);
						db.setTransactionSuccessful();
						Log.d(TAG, "asynDeleteReportRecord:"+sql);
					}				
					
					if (cb != null)
					{  
						cb.onDeleteFinished(reportObj);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
					lock.unlock();
				}			
			}
		};
		
		dbOperateHandler.post(deleteTask);
	}
	
	public void notifyDdUpdate()
	{
	}
	
	/**
	 * Joins fixed pieces into the same key string on every call; all encrypt and decrypt calls use
	 * it, so rows written before any change to it would no longer decrypt with the new value.
	 */
	private String getCryptText(){
		StringBuffer buffer=new StringBuffer();
		buffer.append("CRYPT");
		buffer.append("_");
		buffer.append("KEY");
		buffer.append("_");
		buffer.append("PLACEHOLDER");
		return buffer.toString();
		
	}
	
	
	/**
	 * On API 18 and later quitSafely lets messages that are already due run before the looper
	 * stops, while quit on older versions drops pending tasks. Tasks posted after this are not
	 * run, and the handler is left in place.
	 */
	@SuppressLint("NewApi")
	public void stop()
	{
		if (dbOperateHandler != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				dbOperateHandler.getLooper().quitSafely();
			} else {
				dbOperateHandler.getLooper().quit();
			}
		}
	}

}
