/*
 * Turns JSON report descriptions into ReportTask objects and sends them through
 * ReportRequestExcutor, keeping them in ServiceDB when there is no network or a send fails. A
 * connectivity receiver keeps networkState current and, on each connect, starts a replay round
 * that reads stored records, resends each, and waits until every answer is in before deleting or
 * updating the records. Each finished delete or update counts the round down, and when the query
 * said more records remain the next batch starts. initialize must run first, since it creates the
 * database and registers the receiver; stop unregisters the receiver and stops the database.
 */
package com.calbedex.v2.odr.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calbedex.v2.odr.bean.ReportTask;
import com.calbedex.v2.odr.db.ServiceDB;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class IReportHandler {
	private static final String TAG = "ODR_IReportHandler";
	/**
	 * A task whose reportCount is above 20 is deleted after its send instead of kept for another
	 * try, whatever the outcome.
	 */
	private static int MAX_REPORT_TIMES = 20;
	/**
	 * Static, so it is shared by all instances and replaced by each initialize call; stop
	 * unregisters the receiver through it.
	 */
	private static Context mContext;
	private NetworkStateListener mNetworkStateListener;
	private volatile NetworkInfo.State networkState = NetworkInfo.State.DISCONNECTED;
	/**
	 * Guards networkState. A lock on the state itself would change with every assignment.
	 */
	private final Object networkStateLock = new Object();
	/**
	 * Static and built once per process under the class lock; every instance reads and writes the
	 * same store.
	 */
	private static ServiceDB mReportDb;
	private ConcurrentLinkedQueue<ReportTask> reportingQueue = new ConcurrentLinkedQueue<ReportTask>();
	/**
	 * Copied from the query's isFinished flag; false means more stored records remain, so the
	 * round that ends chains another batch.
	 */
	boolean isFinishedReport;
	/**
	 * First set to the number of records the query returned and used as the target for answers;
	 * after the last answer it counts down once per finished delete or update.
	 */
	int totalReportCount;
	/**
	 * Answers received in the current round, counted under synReportLock.
	 */
	int hasReportCount;
	/**
	 * Lock object guarding the check that starts a round (isReporting, the queue-empty check) and
	 * the counting of its answers.
	 */
	private byte[] synReportLock = new byte[1];
	/**
	 * Set when startDbReportTask or startDbReportTask2 starts a round; cleared when its query finds
	 * nothing or its last answer has been written back.
	 */
	private volatile boolean isReporting;

	/**
	 * Creates the database only on the first call in the process, using double-checked locking on
	 * the class; each call still replaces mContext and registers a new receiver.
	 */
	public void initialize(Context context) {
		if (mReportDb == null) {
			synchronized (IReportHandler.class) {
				if (mReportDb == null) {
					mReportDb = new ServiceDB();
					mReportDb.initialize(context);
				}
			}
		}
		mContext = context;

		registerNetworkListener(context);
	}

	/**
	 * Replays stored records through startDbReportTask2; it returns at once if a round is already
	 * running or its answers are still queued.
	 */
	public void OnRestart() {
		Log.d(TAG, "重启上报");

		startDbReportTask2(mContext);

	}

	/**
	 * The receiver is kept in mNetworkStateListener so stop can unregister it later.
	 */
	private void registerNetworkListener(Context context) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		mNetworkStateListener = new NetworkStateListener();

		context.registerReceiver(mNetworkStateListener, mFilter);
	}

	/**
	 * Sends or stores one report; a description that fails to parse is logged and dropped.
	 */
	public void submitReportTask(final Context ctx, String reportInfos, boolean isexit) {
		Log.d(TAG, "submitReportTask :" + reportInfos);
		Log.d(TAG, "submitReportTask:" + isexit);
		ReportTask newReportTask = generateReportObj(reportInfos);
		if (newReportTask == null) {
			Log.e(TAG, "fun:submitReportTask error:submited a invalid report request");
			return;
		} else {
			// With isexit set, the record is written synchronously before any send, so it survives
			// even if the send never answers; it is deleted only on success, and a failed send
			// leaves it for a later replay.
			if (isexit) {

				Log.e(TAG, "insert DB");
				mReportDb.insertSyn(newReportTask);
				// Holding the lock means the receiver cannot change networkState while this check
				// and the send call are made.
				synchronized (networkStateLock) {
					if (networkState == NetworkInfo.State.CONNECTED) {
						Log.d(TAG, "有网上报");
						ReportRequestExcutor.asynReportSni(ctx, newReportTask,
								new ReportRequestExcutor.ReportResult() {
									@Override
									public void onSuccess(ReportTask reportedTask) {

										Log.d(TAG, "上报成功");
										mReportDb
												.deleteReportRecord(reportedTask.getRecordId());
									}

									@Override
									public void onFailed(ReportTask faildeTask) {
									}
								});
					}
				}

			} else {
				// Without isexit, a connected send is not stored first; only a failed send is
				// written, asynchronously, for later replay.
				synchronized (networkStateLock) {

					if (networkState == NetworkInfo.State.CONNECTED) {
						ReportRequestExcutor.asynReportSni(ctx, newReportTask,
								new ReportRequestExcutor.ReportResult() {
									@Override
									public void onSuccess(ReportTask reportedTask) {

									}

									@Override
									public void onFailed(ReportTask faildeTask) {
										mReportDb.asynInsert(faildeTask);
									}
								});
					} else { // 无网络时存入数据库缓存
						mReportDb.insertSyn(newReportTask);
					}
				}
			}
		}

	}

	/**
	 * Returns null when the text is not JSON or method or url is missing or empty; getString
	 * throws for a missing key, which the catch turns into null. For example {"method":"GET"} has
	 * no url and yields null.
	 */
	private ReportTask generateReportObj(String reportInfos) {
		try {
			// 每个请求参数
			JSONObject reportInfosJson = new JSONObject(reportInfos);
			ReportTask newReportTask = new ReportTask();
			String method = reportInfosJson.getString("method");
			if (method != null && !"".equals(method)) {
				newReportTask.setMethod(method);
			} else {
				Log.e(TAG, "fun:generateReportObj error:method is null");
				return null;
			}

			String url = reportInfosJson.getString("url");
			if (url != null && !"".equals(url)) {
				newReportTask.setUrl(url);
			} else {
				Log.e(TAG, "fun:generateReportObj error:url is null");
				return null;
			}

			// Head and params are optional; the head is kept as its JSON text, the params as a
			// plain string.
			if (!reportInfosJson.isNull("http_request_head")) {
				JSONObject headInfosJson = reportInfosJson.getJSONObject("http_request_head");
				newReportTask.setRequestHead(headInfosJson.toString());
			}

			if (!reportInfosJson.isNull("http_request_params")) {
				newReportTask.setRequestParams(reportInfosJson.getString("http_request_params"));
			}

			// A new task starts with no tries counted.
			newReportTask.setReportCount(0);

			return newReportTask;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Starts one replay batch. While a round is running (isReporting) or a batch is still
	 * collecting results (a non-empty reportingQueue), this call does nothing.
	 */
	private void startDbReportTask(final Context ctx) {
		synchronized (synReportLock) {
			if (isReporting || !reportingQueue.isEmpty()) {
				return;
			}
			isReporting = true;
		}
		// Counters are reset outside the lock; the isReporting flag set above keeps a second round
		// from starting meanwhile.
		totalReportCount = 0;
		hasReportCount = 0;
		isFinishedReport = true;
		
		mReportDb.asynQueryReportRecord(new ServiceDB.QueryResult() {
			@Override
			public void onQueryResult(final ReportTask newReportTask) {
				// Each stored record is resent and its outcome queued. Nothing is written back
				// until hasReportCount reaches totalReportCount, which onQueryFinish sets. The resend is
				// posted to this thread's looper (db_operate_thread), so it is handed out only after
				// onQueryFinish: otherwise answers could all come back before the total is set, and the
				// batch would never finish and would block every later one.
				new Handler(Looper.myLooper()).post(new Runnable() {
					@Override
					public void run() {
				ReportRequestExcutor.asynReportSni(ctx, newReportTask,
						new ReportRequestExcutor.ReportResult() {
							@Override
							public void onSuccess(ReportTask reportedTask) {
								reportedTask.setReportSucceed(true);
								boolean lastAnswer;
								// Answers come back on several pool threads at once. Counting and
								// queueing under the lock loses no count, and the answer that
								// completes the count finds every task already queued.
								synchronized (synReportLock) {
									reportingQueue.offer(reportedTask);
									lastAnswer = ++hasReportCount == totalReportCount;
								}
								if (lastAnswer) {
									Log.e(TAG, "hasReportCount == totalReportCount ");
									// The size is read once and that many tasks are polled, so the
									// queue is empty again afterwards, which the start guard
									// requires.
									int size = reportingQueue.size();
									for (int i = 0; i < size; i++) {
										final ReportTask task = reportingQueue.poll();
										// For example, a failed task with reportCount 21 is
										// deleted, while one at 20 is updated and stays stored for
										// another try.
										if (task.reportCount > MAX_REPORT_TIMES
												|| task.getReportSucceed()) {
											mReportDb.asynDeleteReportRecord(task,
													new ServiceDB.DeleteResult() {
														@Override
														public void onDeleteFinished(
																ReportTask deleteReportObj) {
															// Each finished delete or update counts down. At
															// zero the round ends; if the query reported more
															// records and the network is still connected, the
															// next batch starts.
															isReporting = --totalReportCount != 0;
															if (totalReportCount == 0
																	&& !isFinishedReport) {
																if (networkState == NetworkInfo.State.CONNECTED) {
																	startDbReportTask(ctx);
																}
															}
														}
													});
										} else {
											mReportDb.asynUpdateReportRecord(task,
													new ServiceDB.UpdateResult() {
														@Override
														public void onUpdated(
																ReportTask updatedReportTask) {
															isReporting = --totalReportCount != 0;
															if (totalReportCount == 0
																	&& !isFinishedReport) {
																if (networkState == NetworkInfo.State.CONNECTED) {
																	startDbReportTask(ctx);
																}
															}

														}
													});
										}
									}
								}

							}

							@Override
							public void onFailed(ReportTask reportedTask) {
								reportedTask.setReportSucceed(false);
								boolean lastAnswer;
								synchronized (synReportLock) {
									reportingQueue.offer(reportedTask);
									lastAnswer = ++hasReportCount == totalReportCount;
								}
								if (lastAnswer) {
									Log.e(TAG, "hasReportCount == totalReportCount ");
									int size = reportingQueue.size();
									for (int i = 0; i < size; i++) {
										final ReportTask task = reportingQueue.poll();
										// Here each task is handled inside a try, so an exception
										// for one is printed and the loop moves on to the next.
										try {
											if (task.reportCount > MAX_REPORT_TIMES
													|| task.getReportSucceed()) {
												mReportDb.asynDeleteReportRecord(task,
														new ServiceDB.DeleteResult() {
															@Override
															public void onDeleteFinished(
																	ReportTask deleteReportObj) {
																isReporting = --totalReportCount != 0;
																if (totalReportCount == 0
																		&& !isFinishedReport) {
																	if (networkState == NetworkInfo.State.CONNECTED) {
																		startDbReportTask(ctx);
																	}
																}
															}
														});
											} else {
												mReportDb.asynUpdateReportRecord(task,
														new ServiceDB.UpdateResult() {
															@Override
															public void onUpdated(
																	ReportTask updatedReportTask) {
																isReporting = --totalReportCount != 0;
																if (totalReportCount == 0
																		&& !isFinishedReport) {
																	if (networkState == NetworkInfo.State.CONNECTED) {
																		startDbReportTask(ctx);
																	}
																}

															}
														});
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}
							}
						});
					}
				});
			}

			@Override
			public void onQueryFinish(boolean isFinished, int count) {
				// Sets the answer target; with a count of 0 no sends were made, so isReporting is
				// cleared here and the round ends at once.
				isFinishedReport = isFinished;
				totalReportCount = count;
				isReporting = count != 0;
			}
		});
	}

	/**
	 * Runs the same round as startDbReportTask but queries with synQueryReportRecord and sends
	 * each record directly from onQueryResult instead of posting it to a looper. Any batch that
	 * follows is chained through startDbReportTask.
	 */
	public void startDbReportTask2(final Context ctx) {
		synchronized (synReportLock) {
			if (isReporting || !reportingQueue.isEmpty()) {
				return;
			}
			isReporting = true;
		}
		totalReportCount = 0;
		hasReportCount = 0;
		isFinishedReport = true;
		mReportDb.synQueryReportRecord(new ServiceDB.QueryResult() {
			@Override
			public void onQueryResult(ReportTask newReportTask) {
				ReportRequestExcutor.asynReportSni(ctx, newReportTask,
						new ReportRequestExcutor.ReportResult() {
							@Override
							public void onSuccess(ReportTask reportedTask) {
								reportedTask.setReportSucceed(true);
								boolean lastAnswer;
								synchronized (synReportLock) {
									reportingQueue.offer(reportedTask);
									lastAnswer = ++hasReportCount == totalReportCount;
								}
								if (lastAnswer) {
									Log.e(TAG, "hasReportCount == totalReportCount ");
									int size = reportingQueue.size();
									for (int i = 0; i < size; i++) {
										final ReportTask task = reportingQueue.poll();
										if (task.reportCount > MAX_REPORT_TIMES
												|| task.getReportSucceed()) {
											mReportDb.asynDeleteReportRecord(task,
													new ServiceDB.DeleteResult() {
														@Override
														public void onDeleteFinished(
																ReportTask deleteReportObj) {
															isReporting = --totalReportCount != 0;
															if (totalReportCount == 0
																	&& !isFinishedReport) {
																if (networkState == NetworkInfo.State.CONNECTED) {
																	startDbReportTask(ctx);
																}
															}
														}
													});
										} else {
											mReportDb.asynUpdateReportRecord(task,
													new ServiceDB.UpdateResult() {
														@Override
														public void onUpdated(
																ReportTask updatedReportTask) {
															isReporting = --totalReportCount != 0;
															if (totalReportCount == 0
																	&& !isFinishedReport) {
																if (networkState == NetworkInfo.State.CONNECTED) {
																	startDbReportTask(ctx);
																}
															}

														}
													});
										}
									}
								}

							}

							@Override
							public void onFailed(ReportTask reportedTask) {
								reportedTask.setReportSucceed(false);
								boolean lastAnswer;
								synchronized (synReportLock) {
									reportingQueue.offer(reportedTask);
									lastAnswer = ++hasReportCount == totalReportCount;
								}
								if (lastAnswer) {
									Log.e(TAG, "hasReportCount == totalReportCount ");
									int size = reportingQueue.size();
									for (int i = 0; i < size; i++) {
										final ReportTask task = reportingQueue.poll();
										if (task.reportCount > MAX_REPORT_TIMES
												|| task.getReportSucceed()) {
											mReportDb.asynDeleteReportRecord(task,
													new ServiceDB.DeleteResult() {
														@Override
														public void onDeleteFinished(
																ReportTask deleteReportObj) {
															isReporting = --totalReportCount != 0;
															if (totalReportCount == 0
																	&& !isFinishedReport) {
																if (networkState == NetworkInfo.State.CONNECTED) {
																	startDbReportTask(ctx);
																}
															}
														}
													});
										} else {
											mReportDb.asynUpdateReportRecord(task,
													new ServiceDB.UpdateResult() {
														@Override
														public void onUpdated(
																ReportTask updatedReportTask) {
															isReporting = --totalReportCount != 0;
															if (totalReportCount == 0
																	&& !isFinishedReport) {
																if (networkState == NetworkInfo.State.CONNECTED) {
																	startDbReportTask(ctx);
																}
															}

														}
													});
										}
									}
								}
							}
						});
			}

			@Override
			public void onQueryFinish(boolean isFinished, int count) {
				isFinishedReport = isFinished;
				totalReportCount = count;
				isReporting = count != 0;
			}
		});
	}
	
	/**
	 * Clearing the queue lets a later start pass the empty-queue guard; the receiver is
	 * unregistered through the static mContext, which is the last context given to initialize.
	 */
	public void stop(Context ctx) {
		if (mContext != null) {
			mContext.unregisterReceiver(mNetworkStateListener);
		}
		if (reportingQueue != null) {
			reportingQueue.clear();
		}
		ReportRequestExcutor.shutdown(ctx);
		if (mReportDb != null) {
			mReportDb.stop();
		}
	}

	/**
	 * Treats the device as online when Wi-Fi or mobile data is both available and connected; any
	 * other broadcast of this action marks it offline.
	 */
	public class NetworkStateListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "network state changed!");
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetworkInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileNetworkInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()
						&& wifiNetworkInfo.isConnected()
						|| mobileNetworkInfo != null && mobileNetworkInfo.isAvailable()
						&& mobileNetworkInfo.isConnected()) {
					synchronized (networkStateLock) {
						networkState = NetworkInfo.State.CONNECTED;
					}
					
					// Each connect broadcast tries to start a replay round; the guard in
					// startDbReportTask ignores it while one is running.
					startDbReportTask(context);
				} else {
					synchronized (networkStateLock) {
						// Going offline does not stop sends already made; it keeps finished rounds
						// from chaining the next batch and makes new submissions be stored instead
						// of sent.
						networkState = NetworkInfo.State.DISCONNECTED;
					}
				}
			}
		}

	}
}
