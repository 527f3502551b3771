/*
 * Measures how long the app is in use as heartbeat sessions and reports each beat to a server,
 * keeping a cached copy of every report until a send succeeds. init opens the cache and
 * preferences, fetches the remote heartbeat config on a separate thread, resends cached reports
 * and then marks the instance ready. onCreate registers activity callbacks, so the first started
 * activity calls startSession and the last stopped one calls finishSession. startSession schedules
 * a repeating beat that updates the session bean and passes it to heartbeatReport, which caches
 * the payload, sends it and deletes the cached rows on an OK response. The fetched config can
 * change the interval or stop the session, and is saved for getLocalConfig.
 */
package com.calbedex.v2.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.error.isEmptyHandler;
import com.calbedex.v2.handler.AssembleHandler;
import com.calbedex.v2.handler.InitParamHandler;
import com.calbedex.v2.model.OnlineTimeConfigBean;
import com.calbedex.v2.model.OnlineTimeSessionBean;
import com.calbedex.v2.model.UserParamBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OnlineTimeUtil {
    private SharedPreferences mUserPreferences;
    private static String PREFERENCES_SESSION = "preferences_heartbeat";
    private static String PREFERENCES_SESSION_KEY = "local_heartbeat_config";
    public static OnlineTimeUtil singleInstance;
    private OnlineTimeConfigBean onlineTimeConfigBean;

    private static String TAG = "Dlog-OnlineTimeUtil";
    /**
     * Session being timed, null when none runs; startSession, finishSession and the config update
     * change it while holding this object's lock.
     */
    private OnlineTimeSessionBean sessionBean;
    /**
     * Set at the end of init; until then startSession and finishSession return at once.
     */
    private boolean isInitSuccess;
    /**
     * One worker thread for all report sends, so beat payloads and the final payload are built and
     * sent one at a time in the order they were submitted.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private OnlineTimeSqliteUtil sqlUtil;
    /**
     * Beat scheduler of the current session; each startSession creates a new pool and
     * finishSession shuts it down.
     */
    private ScheduledExecutorService service;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static OnlineTimeUtil getInstance(){
        if(singleInstance == null){
            singleInstance = new OnlineTimeUtil();
        }
        return singleInstance;
    }

    /**
     * Must run before startSession and getLocalConfig, which depend on sqlUtil, mUserPreferences
     * and isInitSuccess set here. The config fetch runs on its own thread, while the cache resend
     * runs on the caller's thread and blocks it for each network send.
     */
    public void init(final Context context) {
        sqlUtil = new OnlineTimeSqliteUtil(context);
        mUserPreferences =  context.getSharedPreferences(PREFERENCES_SESSION,Context.MODE_PRIVATE);
        Runnable myRunnable = new Runnable() {
            public void run() {
                getHeartbeatConfig(context);
            }
        };
        Thread thread = new Thread(myRunnable);
        thread.start();
        // isInitSuccess is set only after this resend loop returns, so sessions cannot start while
        // the cache is still being drained.
        reportCacheData(context);
        isInitSuccess = true;
    }

    /**
     * Resends the row with the largest duration in each session. An OK response deletes that
     * session's rows up to that duration. Rows whose send fails stay in the cache for the next
     * init.
     */
    private  void reportCacheData(Context context){
        if(sqlUtil == null) {
            return;
        }
        try {
            ArrayList<OnlineTimeSessionBean.CacheDataBean> dataSource = sqlUtil.getLocalValidData();
            LogUtil.d(TAG,"localValidData().count: " + dataSource.size());
            for (OnlineTimeSessionBean.CacheDataBean data : dataSource) {
                HttpClientRequest.ResponseResultObject result = HttpClientRequest.heartbeatReportRequestData(context, "POST", data.data);
                if (result.responseState == HttpClientRequest.ResponseWrapper.OK) {
                    LogUtil.i(TAG, "report request success " + data.duration);
                    deletReportData(data.sessionId,data.duration);
                }else {
                    LogUtil.i(TAG, "report request fail " + data.duration);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void  startSession(final Context context){
        LogUtil.d(TAG,"=== startSession...");
        UserParamBean userParamBean = InitParamHandler.getUserParamBean();
        // A session needs a finished init and a user id from InitParamHandler; otherwise it logs
        // which check failed and returns without scheduling anything.
        if(!isInitSuccess || userParamBean == null || TextUtils.isEmpty(userParamBean.getvUsersid())){
            LogUtil.d(TAG,"isInitSuccess: " + isInitSuccess);
            if(userParamBean == null){
                LogUtil.d(TAG,"bean == null");
            }
            if(userParamBean != null && TextUtils.isEmpty(userParamBean.getvUsersid())){
                LogUtil.d(TAG,"getvUsersid is null");
            }
            return;
        }
        // Finishing a running session queues its final beat and clears sessionBean, so a fresh
        // bean is built below.
        if(sessionBean != null){
            finishSession(context);
        }
        if(sessionBean == null){
            sessionBean = new OnlineTimeSessionBean(context);
        }
        // A newly built bean can already carry the stop flag; then nothing is scheduled and the
        // field is cleared.
        if(sessionBean.isStop){
            LogUtil.d(TAG,"sessionBean.isStop is true.");
            sessionBean = null;
            return;
        }

        // Each beat uses this session's bean, which finishSession may clear from the field while a
        // beat runs.
        final OnlineTimeSessionBean bean = sessionBean;
        // The first beat fires at once and later beats every getIntervalTime() seconds. A later
        // setIntervalTime does not change the period of this running schedule.
        service = Executors.newScheduledThreadPool(2);
        Runnable heartbeatTask = new Runnable() {
            @Override
            public void run() {
                bean.updateHeartbeatInfo();
                heartbeatReport(context,bean);
            }
        };

        service.scheduleAtFixedRate(heartbeatTask,  0, sessionBean.getIntervalTime(), TimeUnit.SECONDS);
    }

    /**
     * Sends on executorService rather than on the scheduler thread. The payload is cached before
     * the POST, so a send that fails, or a process that dies during the send, leaves it for
     * reportCacheData.
     */
    private void heartbeatReport(final Context context, final OnlineTimeSessionBean bean){
        if(bean == null) {
            return;
        }
        executorService.execute(new SafeRunnable() {
            @Override
            public void safeRun() {
                LinkedHashMap<String, Object> dataMap = AssembleHandler.getHeartBeatReportMap(bean);
                // When the empty check returns null, the payload is dropped and nothing is cached.
                LinkedHashMap<String,Object> chectDataMap = isEmptyHandler.heartbeatSessionIsEmpty(dataMap);
                if(chectDataMap == null){
                    Log.d(TAG,"data is null");
                    return;
                }
                ArrayList<LinkedHashMap<String,Object>> listData = new ArrayList<>();
                listData.add(dataMap);
                String heartbeatRequestData = HttpClientRequest.getRequestData(listData,"UTF-8").toString();
                final String sessionId = bean.sessionId;
                // bootTimeLong is narrowed to int; this value is both the cached duration and the
                // upper bound for the delete after a successful send.
                final int duration = (int)bean.bootTimeLong;
                writeReportDataToSql(sessionId,duration,heartbeatRequestData);
                HttpClientRequest.ResponseResultObject result = HttpClientRequest.heartbeatReportRequestData(context, "POST", heartbeatRequestData);
                if (result.responseState == HttpClientRequest.ResponseWrapper.OK) {
                    LogUtil.i(TAG, "request success " + bean.bootTimeLong);
                    deletReportData(sessionId,duration);
                }else {
                    LogUtil.i(TAG, "request fail " + bean.bootTimeLong);
                }
            }
        });



    }

    private  void writeReportDataToSql(String sessionId,int duration,String data){
        if(sqlUtil != null) {
            sqlUtil.insertData(sessionId, duration, data);
        }
    }

    /**
     * Also clears older beats of the same session that are still cached, since every row with
     * duration at most the given one goes.
     */
    private void deletReportData(String sessionId,int duration){
        if(sqlUtil != null){
            sqlUtil.delete(sessionId,duration);

        }
    }

    /**
     * Stops scheduling new beats and, unless the session is stopped, queues a final beat.
     * heartbeatReport keeps its own reference to the bean, so clearing sessionBean afterwards does not
     * affect that send.
     */
    public synchronized void finishSession(Context context){
        LogUtil.d(TAG,"=== finishSession...");
        if(!isInitSuccess) {
            return;
        }
        if(sessionBean == null){
            return;
        }
        // shutdown stops new beats from being scheduled; a beat that is already running still
        // finishes.
        service.shutdown();
        if(!sessionBean.isStop){
            sessionBean.finishHeartbeat();
            heartbeatReport(context,sessionBean);
        }
        sessionBean = null;

    }

    /**
     * Reads the encrypted config text, joining response lines with no separator. On any failure
     * the result stays empty and the method returns without touching the session or the
     * preferences. Otherwise the text is decrypted, parsed and the current game's entry is
     * applied.
     */
    private void getHeartbeatConfig(Context context){
        String url = SDKConfig.getHeartbeatConfigUrl(context);
        BufferedReader in = null;
        String result = "";
        try {
            try {
                // 打开和URL之间的连接
                URLConnection connection = new URL(url).openConnection();
                // 设置通用的请求属性
                connection.setRequestProperty("Content-Type", "application/json");
                // 建立实际的连接
                connection.connect();
                // 获取所有响应头字段
                Map<String, List<String>> map = connection.getHeaderFields();
                // 遍历所有的响应头字段
                for (String key : map.keySet()) {
                    // Response headers are printed to standard output only.
                    System.out.println(key + "--->" + map.get(key));
                }
                // 定义 BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    result += line;
                }
            }catch (Exception e){
                LogUtil.e("Dsv2Trackstat","getHeartbeatConfig fail ==> " + e.getMessage());
            }

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(result)) {
            return;
        }
        // decrypt returns null when decoding or decryption fails, and that null goes straight to
        // the JSON parser.
        String rsaResult = RSAUtil.decrypt(result);
        onlineTimeConfigBean = OnlineTimeConfigBean.jsonToOnlineTimeConfigBean(rsaResult);
        OnlineTimeConfigBean.NormalBean normalBean = onlineTimeConfigBean.getCurrentGameConfig();
        updateHeartbeatConfigByServerConfig(context,normalBean);


    }

    /**
     * Applies the server config to the running session. A stop flag ends it at once. The config is
     * also stored for getLocalConfig, and commit writes it synchronously. It runs on the config
     * thread, so it shares startSession's and finishSession's lock.
     */
    private synchronized void updateHeartbeatConfigByServerConfig(Context context,OnlineTimeConfigBean.NormalBean bean){
        if(sessionBean != null) {
            // A stop flag copied here makes finishSession skip the final beat, because it reports
            // only when isStop is false; it just shuts the scheduler and clears the field.
            sessionBean.isStop = bean.isStop;
            sessionBean.setIntervalTime(bean.getIntervalTime());
            if(sessionBean.isStop){
                finishSession(context);
            }
        }
        SharedPreferences.Editor editor = mUserPreferences.edit();
        editor.putString(PREFERENCES_SESSION_KEY, bean.toJsonString());
        editor.commit();
    }

    /**
     * When nothing is saved or the saved text is not valid JSON, the parse error is printed and
     * NormalBean is built from a null object.
     */
    public OnlineTimeConfigBean.NormalBean getLocalConfig(Context context){
        JSONObject jsonObject = null;
        try {
            String configString = mUserPreferences.getString(PREFERENCES_SESSION_KEY,"");
            jsonObject = new JSONObject(configString);
        } catch (Exception e){
            e.printStackTrace();
        }
        return new OnlineTimeConfigBean.NormalBean(jsonObject);
    }

    /**
     * Count of activities that are started but not yet stopped; the change from 0 to 1 marks the
     * app entering the foreground and the change from 1 to 0 marks it leaving.
     */
    private int mActivityCount = 0;

    public void onCreate(Application application) {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Moving from activity A to B starts B before A stops, so the count goes 1, 2, 1
                // and the session is not restarted.
                mActivityCount ++;
                if(mActivityCount == 1){
                    LogUtil.d(TAG,"onActivityStarted()");
                    startSession(activity);
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount--;
                if(mActivityCount == 0){
                    LogUtil.d(TAG,"onActivityStopped()");
                    finishSession(activity);
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
