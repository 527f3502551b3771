/*
 * Keeps a local SQLite cache of heartbeat report payloads so that reports which fail to send can
 * be sent again later. Each row holds a session id, the session duration at the time of the beat
 * and the serialized request body. Callers insert a row before sending, delete a session's rows up
 * to a duration once a send succeeds, and read back either every row or only the row with the
 * largest duration in each session. Every method catches its own exceptions, so a database failure
 * shows up only as a missing write or a shorter or empty list.
 */
package com.calbedex.v2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedex.v2.model.OnlineTimeSessionBean;

import java.util.ArrayList;

public class OnlineTimeSqliteUtil extends SQLiteOpenHelper {
    private static  final String  DB_NAME = "heartbeat_report.db";
    private static  String TABLE_NAME = "heartbeat_report_data";
    /**
     * onCreate runs only when the database file is first created, so changing a column name here
     * leaves an existing database with its old table.
     */
    private static  String KEY_INDEX = "id";
    private static  String KEY_SESSION_ID = "session_id";
    private static  String KEY_DURATION = "session_duration";
    private static  String KEY_REPORT_DATA = "update_data";
    /**
     * Version handed to SQLiteOpenHelper; onUpgrade has an empty body, so raising this number runs
     * no migration and leaves the existing table as it is.
     */
    private static   final  int ONLINE_TIME_SQL_VERSION = 1;
    /**
     * Run once by onCreate; duration is an integer column, so the <= test in delete and the max()
     * in getLocalValidData compare numbers.
     */
    public final String TABLE_INFO = "create table " + TABLE_NAME + "(" + KEY_INDEX + " integer primary key AUTOINCREMENT, " + KEY_SESSION_ID + " text, " +
            KEY_DURATION + " integer, " + KEY_REPORT_DATA + " text)";

    public OnlineTimeSqliteUtil(Context context) {
        super(context, DB_NAME, null, ONLINE_TIME_SQL_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * The id comes from AUTOINCREMENT. A failure is printed and swallowed, so the caller cannot
     * tell whether the row was written.
     */
    public void insertData(String sessionId,int session_duration,String update_data){
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_SESSION_ID,sessionId);
            contentValues.put(KEY_DURATION, session_duration);
            contentValues.put(KEY_REPORT_DATA, update_data);
            db.insert(TABLE_NAME,null,contentValues);
        }catch (Exception e){e.printStackTrace();}

    }
    /**
     * Removes every cached row of the session, whatever its duration.
     */
    public  void delete(String sessionId){
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_NAME,KEY_SESSION_ID + "=?", new String[]{sessionId});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes only the session's rows with duration at most the given value: for cached durations
     * 30, 45 and 60, a call with 45 deletes the first two and keeps the 60 row.
     */
    public void delete(String sessionId,int session_duration){
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_NAME,KEY_SESSION_ID + "=? and " + KEY_DURATION + "<=?", new String[]{sessionId,session_duration+""});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies rows into CacheDataBean objects in cursor order. No selection string is passed to
     * query, so it reads the whole table.
     */
    public ArrayList<OnlineTimeSessionBean.CacheDataBean> getLocalData(String[] selectionArgs){
        ArrayList<OnlineTimeSessionBean.CacheDataBean> dataSource = new ArrayList<OnlineTimeSessionBean.CacheDataBean>();
        try {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, null, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount()>0) {
                LogUtil.d("Dsv2Trackstat","heartbeat.sql.count ==> " + cursor.getCount());
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // The cursor is already on the first row for the first pass, so it advances
                    // only on later passes.
                    if (i != 0) {
                        cursor.moveToNext();
                    }
                    // Columns are looked up by name because the null projection returns every
                    // column.
                    String sessionId = cursor.getString(cursor.getColumnIndex(KEY_SESSION_ID));
                    String localData = cursor.getString(cursor.getColumnIndex(KEY_REPORT_DATA));
                    int duration = cursor.getInt(cursor.getColumnIndex(KEY_DURATION));
                    OnlineTimeSessionBean.CacheDataBean cacheDataBean = new OnlineTimeSessionBean.CacheDataBean();
                    cacheDataBean.sessionId = sessionId;
                    cacheDataBean.duration = duration;
                    cacheDataBean.data = localData;
                    dataSource.add(cacheDataBean);
                    LogUtil.d("Dsv2Trackstat","SQL.DATA ==> sessionId:" + sessionId + ",  duration:" + duration);
                }

            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();

        }
        // If an exception stops the loop, the beans read so far are still returned.
        LogUtil.d("Dsv2Trackstat","sql.selectionArgs.count: " + dataSource.size() );
        return dataSource;

    }

    public ArrayList<OnlineTimeSessionBean.CacheDataBean> getLocalAllData(){
        return  getLocalData(null);
    }

    /**
     * Returns one row per session, the one whose duration equals that session's maximum: rows
     * (s1,30), (s1,60) and (s2,10) give (s1,60) and (s2,10). If two rows of one session share the
     * maximum, both come back.
     */
    public ArrayList<OnlineTimeSessionBean.CacheDataBean> getLocalValidData(){
        ArrayList<OnlineTimeSessionBean.CacheDataBean> dataSource = new ArrayList<OnlineTimeSessionBean.CacheDataBean>();
        try {
            // For each session, keep only the row with the largest duration
            String sql = "select t1.* \n" +
                    "from " + TABLE_NAME + " as t1 ,\n" +
                    " (select t3.*,max(" + KEY_DURATION + ") as maxDuration\n" +
                    "  from " + TABLE_NAME + " as t3 group by "+ KEY_SESSION_ID +") t2\n" +
                    "where t1."+KEY_SESSION_ID+" = t2." + KEY_SESSION_ID +" and t1."+KEY_DURATION+" = t2.maxDuration" ;
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(sql,null);
            // moveToNext on a fresh cursor moves to the first row, so each row is visited once and
            // an empty result adds nothing.
            while (cursor.moveToNext()){
                OnlineTimeSessionBean.CacheDataBean cacheDataBean = new OnlineTimeSessionBean.CacheDataBean();
                cacheDataBean.sessionId = cursor.getString(cursor.getColumnIndex(KEY_SESSION_ID));
                cacheDataBean.duration = cursor.getInt(cursor.getColumnIndex(KEY_DURATION));
                cacheDataBean.data = cursor.getString(cursor.getColumnIndex(KEY_REPORT_DATA));
                dataSource.add(cacheDataBean);
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  dataSource;
    }



}
