/*
 * Offers static entry points that record game and device events and send them as POST requests.
 * initApi queues the setup work on a single-thread executor, and every event method queues its own
 * task on that same executor, so tasks run one at a time in the order they were called. Each event
 * task checks mInitSuccess, except the one in MutableFlow. It then stores its argument through a
 * handler's setValue, gets an assembled map from AssembleHandler and passes it to
 * HttpClientRequest. saveInitParams keeps the five init values in the "dlog_APlan" preferences so
 * that initApiOnBackground can later run initApi again without the caller's values. The session
 * methods call OnlineTimeUtil directly on the caller's thread.
 */
package com.calbedex.v2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.BlackList.BlackListUtil;
import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.error.DefaultExceptionHandler;
import com.calbedex.v2.error.LogoutDataHandler;
import com.calbedex.v2.error.isEmptyHandler;
import com.calbedex.v2.handler.AssembleHandler;
import com.calbedex.v2.handler.CustomEventFlowHandler;
import com.calbedex.v2.handler.EnterCompletedFlowHandler;
import com.calbedex.v2.handler.InitParamHandler;
import com.calbedex.v2.handler.ItemFlowHandler;
import com.calbedex.v2.handler.ItemMoneyFlowHandler;
import com.calbedex.v2.handler.LevelTaskFlowHandler;
import com.calbedex.v2.handler.LoadingCompletedHandler;
import com.calbedex.v2.handler.MoneyFlowHandler;
import com.calbedex.v2.handler.PlayerExpFlowHandler;
import com.calbedex.v2.handler.PlayerLoginHandler;
import com.calbedex.v2.handler.PlayerLogoutHandler;
import com.calbedex.v2.handler.PlayerRegisterHandler;
import com.calbedex.v2.handler.RoleFlowHandler;
import com.calbedex.v2.handler.RoundFlowHandler;
import com.calbedex.v2.handler.SnsFlowHandler;
import com.calbedex.v2.odr.ODRAPI;
import com.calbedex.v2.utils.HttpClientRequest;
import com.calbedex.v2.utils.LogUtil;
import com.calbedex.v2.utils.OnlineTimeUtil;
import com.calbedex.v2.utils.SafeRunnable;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.LevelTaskVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.PlayerExpVo;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoleVo;
import com.calbedex.v2.vo.RoundVo;
import com.calbedex.v2.vo.SnsVo;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalbeDexV2API {

    /**
     * Written only by the worker task in initApi and read by callers' threads in the guards, so
     * volatile makes the worker's write visible to them. No shown code sets it back to false.
     */
    private static volatile boolean mInitSuccess = false;
    /**
     * Set by initApiOnBackground on the caller's thread and again inside the init task. Event
     * tasks that check mInitSuccess first only use it after init has stored it.
     */
    private static Context mApplicationContext;
    /**
     * A single worker thread runs tasks strictly in submission order. An event queued after
     * initApi therefore runs after init has finished. An event queued before initApi finds
     * mInitSuccess false and is dropped with an error log.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    //初始化
    public static void initApiOnBackground(Context context) {
        // Once init has completed, a second call skips the preference reads.
        if (mInitSuccess) {
            return;
        }

        // Stored before reading preferences because the reads below go through this field.
        mApplicationContext = context;
        //get info
        Log.d("SharedPreferences", "获取数据...");
        // Same file name and keys that saveInitParams writes. A key that was never written reads
        // back as an empty string.
        SharedPreferences settings = mApplicationContext.getSharedPreferences("dlog_APlan", Context.MODE_PRIVATE);
        String game_id = settings.getString("game_id", "");
        String app_key = settings.getString("app_key", "");
        String channel_id = settings.getString("channel_id", "");
        String device_id = settings.getString("device_id", "");
        String sdk_Version = settings.getString("sdk_Version", "");
        // All five values must be non-empty, so before any initApi call has saved them this path
        // only logs and does not initialize.
        if (mApplicationContext != null && !TextUtils.isEmpty(game_id) && !TextUtils.isEmpty(app_key)
                && !TextUtils.isEmpty(channel_id) && !TextUtils.isEmpty(device_id)
                && !TextUtils.isEmpty(sdk_Version)) {
            // Passes game_id into initApi's appId parameter, which saveInitParams stores under
            // "game_id", so the values round-trip to the same slots.
            initApi(mApplicationContext, game_id, app_key, channel_id, device_id, sdk_Version);
        } else {
            Log.d("dlog", "InitApiOnBackground: 后台初始化失败， 参数缺失");
        }
    }

    /**
     * Forwards the Application to OnlineTimeUtil at once, without going through the executor or
     * checking init.
     */
    public static void onCreate(Application application) {
        OnlineTimeUtil.getInstance().onCreate(application);
    }

    //统计手机信息
    public static void initApi(final Context context, String appId, String appKey, String channelID, String deviceId, String sdkVersion) {
        // mInitSuccess is set inside the queued task, not here. This guard only stops calls made
        // after that task has run; the task checks it again, so a second call queued before then
        // does nothing.
        if (mInitSuccess) {
            return;
        }

        // All setup below runs on the worker thread, so initApi returns before any of it has
        // happened.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                if (mInitSuccess) {
                    return;
                }
                Log.d("Dsv2Trackstat", "dlog version info: 1.7.9");
                // Overwrites any context that initApiOnBackground stored with the one passed here.
                mApplicationContext = context;
                final LinkedHashMap<String, Object> dataMap;

                //初始化黑名单工具
                BlackListUtil.getInstance(context, appKey).getConfig();

                //初始化请求参数处理器
                InitParamHandler.init(context, appId, appKey, channelID, deviceId, sdkVersion);

                //保存请求参数
                saveInitParams(appId, appKey,channelID,deviceId,sdkVersion);

                //检查SDK配置
                SDKConfig.checkConfigIgnoreServer(context);

                //初始化ODR
                ODRAPI.initialize(context);

                //异常捕获初始化
                DefaultExceptionHandler.init(context);

                //自动登录操作上报
                LogoutDataHandler.init(context);
                // Set after every setup step above and before the start frame is built. Tasks
                // queued behind this one see true even if building or sending the start frame
                // fails.
                mInitSuccess = true;

                //设备启动帧数据
                dataMap = AssembleHandler.getDeviceStartMap();
                // The checked result only decides whether to go on. A null result skips both the
                // start-frame request and the online-time init, and the unchecked dataMap is what
                // gets sent.
                final LinkedHashMap<String, Object> ChectdataMap = isEmptyHandler.DeviceStartIsEmpty(dataMap);
                if(ChectdataMap == null){
                    Log.d("Dsv2Trackstat","data is null");

                } else {
                    // The online-time tracking below starts only when the start frame has been
                    // passed to the request.
                    HttpClientRequest.requestData(context, "", "POST", dataMap);
                    //启动在线时长
                    OnlineTimeUtil.getInstance().init(context);
                }
            }
        });
    }

    /**
     * Unlike login and logout, the register map goes to requestData without an isEmptyHandler
     * check.
     */
    public static void PlayerRegister(final RequestVo entity){
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }
                final LinkedHashMap<String, Object> dataMap;

                PlayerRegisterHandler.setValue(entity);
                dataMap = AssembleHandler.getPlayerRegisterMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);

            }
        });

    }

    /**
     * Unlike the other events, PlayerLoginHandler.setValue runs on the caller's thread. The init
     * check runs inside the task, so a login made right after initApi is still sent once init
     * finishes.
     */
    public static void PlayerLogin(final RequestVo entity){
        // player login
        PlayerLoginHandler.setValue(entity);
        // Queued after setValue, so values stored on the caller's thread wait here until the
        // worker reaches this task.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    // Takes this login's values off the queue, so a later login's record gets its own.
                    PlayerLoginHandler.getValue();
                    return;
                }
                // Built from the values PlayerLoginHandler.setValue stored on the caller's thread
                // before this task was queued.
                final LinkedHashMap<String, Object> dataMap = AssembleHandler.getPlayerLoginMap();
                final LinkedHashMap<String, Object> ChectdataMap = isEmptyHandler.PlayerLoginIsEmpty(dataMap);
                // Returning here also skips the logout record below, so a rejected login produces
                // neither request.
                if(ChectdataMap == null){
                    Log.d("Dsv2Trackstat","data is null");
                    return;
                } else {
                    HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
                }
                //自动登录上报
                PlayerLogoutHandler.setValue(entity);
                final LinkedHashMap<String, Object> LogoutdataMap;
                // The same entity given to the login is handed to PlayerLogoutHandler, so the
                // logout map is built from the login's values right after the login is sent.
                LogoutdataMap = AssembleHandler.getPlayerLogoutMap();
                final LinkedHashMap<String, Object> logoutChectdataMap = isEmptyHandler.PlayerLogoutIsEmpty(LogoutdataMap);
                if(logoutChectdataMap == null){
                    Log.d("Dsv2Trackstat","data is null");
                }else {
                    // Goes to insertLogoutDataqurest rather than requestData, unlike the login map
                    // above.
                    HttpClientRequest.insertLogoutDataqurest(mApplicationContext, "", "POST", LogoutdataMap);
                }
            }
        });

    }

    /**
     * Logout sends through logoutrequestData, and only when PlayerLogoutIsEmpty returns non-null.
     */
    public static void PlayerLogout(final RequestVo entity){

        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap ;
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                PlayerLogoutHandler.setValue(entity);
                dataMap = AssembleHandler.getPlayerLogoutMap();
                final LinkedHashMap<String, Object> ChectdataMap = isEmptyHandler.PlayerLogoutIsEmpty(dataMap);
                if(ChectdataMap == null){
                    Log.d("Dsv2Trackstat","data is null");
                } else {
                    // Only this method and the login task pass a logout map to HttpClientRequest.
                    HttpClientRequest.logoutrequestData(mApplicationContext, "", "POST", dataMap);
                }

            }
        });

    }

    /**
     * 统计用户启动
     * @param context 上下文
     */
    public static void startSession(Context context){
        // Runs on the caller's thread with no init check, so it does not wait for queued tasks.
        LogUtil.d("Dsv2Trackstat", "=== startSession");
        OnlineTimeUtil.getInstance().startSession(context);
    }

    /**
     * 统计用户退出
     * @param context 上下文
     */
    public static void finishSession(Context context){
        // Like startSession, this goes straight to OnlineTimeUtil without the executor.
        LogUtil.d("Dsv2Trackstat", "=== finishSession");
        OnlineTimeUtil.getInstance().finishSession(context);
    }

    //货币流统计
    public static void MoneyFlow(final MoneyVo entity) {
        // Follows the common event pattern: init check, setValue, assemble, then send with no
        // empty-data check.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap ;
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                // setValue and the matching AssembleHandler getter run back to back on the single
                // worker thread, so no other queued event can store its values between them.
                MoneyFlowHandler.setValue(entity);
                dataMap = AssembleHandler.getMoneyFlowMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    //道具流统计
    public static void ItemFlow(final ItemVo entity){
        // Same pattern as MoneyFlow, using the item handler and map.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap ;
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                ItemFlowHandler.setValue(entity);
                dataMap = AssembleHandler.getItemFlowMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    //道具交换统计
    public static void ItemMoneyFlow(final ItemMoneyVo entity){
        // Same pattern as MoneyFlow, for item-for-money exchanges.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap ;
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                ItemMoneyFlowHandler.setValue(entity);
                dataMap = AssembleHandler.getItemMoneyFlowMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    //增加经验统计
    public static void PlayerExpFlow(final PlayerExpVo entity){
        // Same pattern as MoneyFlow, for experience gains.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap ;
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                PlayerExpFlowHandler.setValue(entity);
                dataMap = AssembleHandler.getPlayerExpFlowMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    //sns统计
    public static void SnsFlow(final SnsVo entity){
        // Same pattern as MoneyFlow, for sns events.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap ;
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                SnsFlowHandler.setValue(entity);
                dataMap = AssembleHandler.getSnsFlowMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    //Round统计
    public static void RoundFlow(final RoundVo entity){
        // Same pattern as MoneyFlow, for round events.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap ;
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                RoundFlowHandler.setValue(entity);
                dataMap = AssembleHandler.getRoundFlowMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    //用户角色统计
    public static void RoleFlow(final RoleVo entity){
        // Same pattern as MoneyFlow, for role events.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap ;
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                RoleFlowHandler.setValue(entity);
                dataMap = AssembleHandler.getRoleFlowMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    //用户自定义统计
    public static void CustomEventFlow(final CustomEventVo entity){
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap;
                if (!mInitSuccess) {
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                // Any exception from the handler, the assembly or the request is printed here
                // instead of leaving safeRun. This is the only event method with its own catch.
                try {
                    CustomEventFlowHandler.setValue(entity);
                    dataMap = AssembleHandler.getCustomEventFlowMap();

                    HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    //用户在线时长（此方法不再使用）
    @Deprecated
    public static void onResume(final Context context){
    }

    //用户在线时长（此方法不再使用）
    @Deprecated
    public static void onPause(final Context context){
    }

    //加载时长统计
    public static void LoadingCompleted(final int loadingTime){
        // The int is stored as passed. No range or unit check is made here.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap ;
                if(!mInitSuccess){
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                LoadingCompletedHandler.setValue(loadingTime);
                dataMap = AssembleHandler.getLoadingCompletedMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });

    }

    //进入主城统计
    public static void EnterCompletedFlow(final RequestVo entity){
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap;
                if (!mInitSuccess) {
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                EnterCompletedFlowHandler.setValue(entity);
                dataMap = AssembleHandler.getEnterCompletedFlowMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    //直接上报传入的数据
    public static void MutableFlow(final LinkedHashMap<String, Object>dataMap){
        // No init check and no handler step: the caller's map is sent as given. No copy is made
        // here, so changes the caller makes before the worker runs this task can show up in what
        // is sent.
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
            HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    //主线任务统计
    public static void LevelTaskFlow(final LevelTaskVo entity){
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                final LinkedHashMap<String, Object> dataMap;
                if (!mInitSuccess) {
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }

                LevelTaskFlowHandler.setValue(entity);
                dataMap = AssembleHandler.getLevelTaskFlowMap();
                HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
            }
        });
    }

    /**
     * Only stores the uid through InitParamHandler and sends nothing. If the task runs before init
     * succeeds, the value is dropped.
     */
    @Deprecated
    public static void setGameUid(final String uid){
        executorService.execute(new SafeRunnable() {
            public void safeRun() {
                if (!mInitSuccess) {
                    Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
                    return;
                }
                InitParamHandler.setGameUid(uid);
            }
        });

    }

    //保存参数
    private static void saveInitParams(String game_id,String app_key,String channel_id,String device_id,String sdk_Version){
        // Runs on the worker thread inside the init task.
        Log.i("SharedPreferences", "存储数据...");
        try {
            // Same file name and keys that initApiOnBackground reads back. For example, appId "A"
            // is stored under "game_id" and returned as game_id.
            SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences("dlog_APlan", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("game_id", game_id);
            editor.putString("app_key", app_key);
            editor.putString("channel_id", channel_id);
            editor.putString("device_id", device_id);
            editor.putString("sdk_Version", sdk_Version);
            // commit writes synchronously but blocks only the worker thread. Any exception is
            // printed and init continues.
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
