/*
 * Receives analytics requests as router URIs and internal notifications, and forwards them to
 * CalbeDexV2API. Each @MethodRoute handler turns the URI query into a value object through
 * Uri2BeanObject, using a map of accepted keys and their types. On a non-null result it calls the
 * matching CalbeDexV2API method and then reports success to the caller's callback. notify drives
 * initialisation and automatic login and logout from message codes. Once initApi succeeds, a
 * session tracker runs on a one-thread pool and replays login and logout using the user, game and
 * open IDs that regist and login cached under this object's lock.
 */
package com.calbedex.v2;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calbedex.v2.processcheck.TrackSessionStateThread;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.PlayerExpVo;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoleVo;
import com.calbedex.v2.vo.RoundVo;
import com.calbedex.v2.vo.SnsVo;
import com.ms.base.event.notify.IMsldNotify;
import com.ms.base.event.notify.MsldMessage;
import com.ms.base.event.notify.MsldNotifyListener;
import com.ms.base.log.MSLog;
import com.ms.base.router.facade.annotation.MethodRoute;
import com.ms.base.router.facade.annotation.Route;
import com.ms.base.router.facade.template.IProvider;
import com.ms.base.router.sdk.SDKRouter;
import com.ms.base.router.sdk.SDKRouterCallBack;
import com.ms.base.utils.ApplicationCache;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.calbedex.v2.Uri2BeanObject.TYPE_INTEGER;
import static com.calbedex.v2.Uri2BeanObject.TYPE_STRING;

/**
 * class : Dlog插件路由提供者
 **/
@Route(path = "dlog")
public class DlogPluginProvider implements IProvider, IMsldNotify {

    private static final String TAG = "d5g-DlogPluginProvider";

    // 保存当前需要重新登录时候需要的参数
    private String mUserId;
    /**
     * These three fields and mUserId are guarded by the monitor of this provider. regist and login
     * write them on the caller's thread, and the tracker listener reads them on the pool thread,
     * so every access must stay inside synchronized (this).
     */
    private String mGameId;
    private String mOpenId;

    /**
     * Core and maximum size are both 1, and the queue is an unbounded LinkedBlockingQueue.
     * Submitted trackers therefore run one at a time in submission order. The 10-second keep-alive
     * never applies, because there is no thread beyond the core one. DiscardPolicy only matters
     * once the pool is shut down, since an unbounded queue never rejects on capacity.
     */
    private ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // The thread name takes the hash code of the Runnable the pool hands to the
                    // factory, so names differ only by that hash.
                    return new Thread(r, "running_process_scan_thread_" + r.hashCode());
                }
            }, new ThreadPoolExecutor.DiscardPolicy());

    @Override
    public void load(Context context) {
        // Registering here is what lets notify receive messages; without load being called,
        // neither initApi nor the automatic dlog login runs.
        MsldNotifyListener.get().register(this);
    }

    @Override
    public void notify(MsldMessage message) {
        // Only codes 4098, 4097 and 1 are handled; any other code falls through the switch and is
        // ignored.
        switch (message.code) {
            case 4098:
                // Reads the current player ID and dispatches a dlog login with it.
                dlogLogin();
                break;
            case 4097:
                // Initialises the analytics API and, on success, starts the session tracker.
                initApi();
                break;
            case 1:
                // Logout runs before login, so the old session is closed before a new one opens.
                // Each call fetches the player ID again instead of sharing one lookup.
                dlogLogout();
                dlogLogin();
                break;
        }
    }

    /**
     * Dlog初始化，并拿到SDK中的数据
     */
    public void initApi() {
        MSLog.i(TAG, "start initApi");
        try {
            // Each lookup is cast to String. A non-String result throws ClassCastException, which
            // the catch below logs, so initialisation is abandoned at that point.
            String appId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getAppID", null);
            String appKey = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getAppKey", null);
            String channelId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getChannelID", null);
            String deviceId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getDeviceID", null);
            String sdkVersion = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getSdkVersion", null);
            // All five values must be non-empty. If any is missing, CalbeDexV2API.initApi is
            // skipped and no session tracker is started.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(deviceId) ||
                    TextUtils.isEmpty(sdkVersion)) {
                MSLog.i(TAG, "initApi fail,param is null");
                return;
            }
            // Application-wide context from ApplicationCache is used here and for the tracker, not
            // a caller's context.
            CalbeDexV2API.initApi(ApplicationCache.get(), appId, appKey, channelId, deviceId, sdkVersion);

            // The tracker is started only after CalbeDexV2API.initApi has been called, because the
            // tracker replays PlayerLogin and PlayerLogout through the same API.
            startProcessCheckThread(ApplicationCache.get());
        } catch (Exception e) {
            // Any exception from the lookups, from CalbeDexV2API.initApi or from starting the
            // tracker ends up here. It is logged and not rethrown, so notify returns normally.
            MSLog.i(TAG, "initApi fail," + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Dlog登录
     */
    private void dlogLogin() {
        // The synchronous lookup can return null; HashMap accepts a null value, so a null ID is
        // still sent under vUsersid.
        final String playerId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "login/getPlayerId", null);

        // The route path "dlog/login" matches this class's @Route path and login's methodPath. The
        // asynchronous action is given a null callback, so its outcome is never observed here.
        SDKRouter.getInstance().action(ApplicationCache.get(), "dlog/login", new HashMap<String, Object>() {
            {
                put("vUsersid", playerId);
            }
        }, null);
    }

    /**
     * Dlog登出
     */
    private void dlogLogout() {
        // Mirrors dlogLogin with the "dlog/logout" route, which matches logout's methodPath. It
        // also passes a null callback.
        final String playerId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "login/getPlayerId", null);
        SDKRouter.getInstance().action(ApplicationCache.get(), "dlog/logout", new HashMap<String, Object>() {
            {
                put("vUsersid", playerId);
            }
        }, null);
    }


    /**
     * DlogApi初始化（后台）
     *
     * @param context 上下文
     */
    @MethodRoute(methodPath = "initApiOnBackground")
    public void initApiOnBackground(Context context, Uri uri, SDKRouterCallBack callBack) {
        // The uri and callBack are not used, and no callback is ever invoked, so a caller waiting
        // for a reply gets none from this route.
        CalbeDexV2API.initApiOnBackground(context);
    }

    /**
     * 注册账号接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "regist")
    public void regist(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "regist: ");
        // The paramType map lists each query key that is converted and the type it becomes. The
        // builder also receives the callback and the route name "regist". This map names neither
        // vGameId nor vOpenId.
        Uri2BeanObject<RequestVo> paramBean = new Uri2BeanObject.Builder<>(uri, RequestVo.class, "regist")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("GameSvrId", TYPE_STRING);
                        put("vUsersid", TYPE_STRING);
                        put("ZoneId", TYPE_STRING);
                        put("vGameUsersid", TYPE_STRING);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        RequestVo vo = paramBean.start();
        // When conversion yields null, this method calls neither CalbeDexV2API nor the callback.
        if (vo != null) {
            MSLog.i(TAG, "regist: requestVo is not null");
            // The register event is sent before the IDs are cached. If PlayerRegister throws, the
            // cache keeps the previous user's IDs and no success is reported.
            CalbeDexV2API.PlayerRegister(vo);
            synchronized (this) {
                mUserId = vo.getvUsersid();
                mGameId = vo.getvGameId();
                mOpenId = vo.getvOpenId();
            }
            // Success is reported only after both the API call and the cache update, so a caller
            // that sees onSuccess can rely on the tracker replaying with these IDs.
            callBack.onSuccess("注册接口完成", null);
        }
    }

    /**
     * 用户登录接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "login")
    public void login(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "login: ");
        // This is the widest key map in the class. Level, PlayerFriendsNum and GuestFlag are
        // converted as integers and every other key as a string. vGameId and vOpenId are listed
        // here, unlike in regist, so login is the route that supplies all three cached IDs.
        Uri2BeanObject<RequestVo> paramBean = new Uri2BeanObject.Builder<>(uri, RequestVo.class, "login")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("GameSvrId", TYPE_STRING);
                        put("vUsersid", TYPE_STRING);
                        put("vPlatformUserId", TYPE_STRING);
                        put("ZoneId", TYPE_STRING);
                        put("Level", TYPE_INTEGER);
                        put("PlayerFriendsNum", TYPE_INTEGER);
                        put("vGameId", TYPE_STRING);
                        put("vOpenId", TYPE_STRING);
                        put("vGameUsersid", TYPE_STRING);
                        put("roleId", TYPE_STRING);
                        put("extStr1", TYPE_STRING);
                        put("bandFlag", TYPE_STRING);
                        put("userProperty", TYPE_STRING);
                        put("GuestFlag", TYPE_INTEGER);
                        put("ChannelOpenId", TYPE_STRING);
                        put("InnerExtProps", TYPE_STRING);
                        put("LoginType", TYPE_STRING);
                    }
                })
                .build();
        RequestVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "login: requestVo is not null");
            CalbeDexV2API.PlayerLogin(vo);
            // This overwrites the IDs left by any earlier regist or login, so the tracker always
            // replays the most recent user.
            synchronized (this) {
                mUserId = vo.getvUsersid();
                mGameId = vo.getvGameId();
                mOpenId = vo.getvOpenId();
            }
            callBack.onSuccess("登录接口完成", null);
        }
    }

    /**
     * 用户登出接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "logout")
    public void logout(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "logout: ");
        // Level and PlayerFriendsNum are integer keys; the rest are strings.
        Uri2BeanObject<RequestVo> paramBean = new Uri2BeanObject.Builder<>(uri, RequestVo.class, "logout")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("GameSvrId", TYPE_STRING);
                        put("vUsersid", TYPE_STRING);
                        put("ZoneId", TYPE_STRING);
                        put("Level", TYPE_INTEGER);
                        put("PlayerFriendsNum", TYPE_INTEGER);
                        put("roleId", TYPE_STRING);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        RequestVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "logout: requestVo is not null");
            // Logout leaves mUserId, mGameId and mOpenId untouched, so the tracker can still
            // replay login or logout for this user afterwards.
            CalbeDexV2API.PlayerLogout(vo);
            callBack.onSuccess("登出接口完成", null);
        }
    }

    /**
     * Android应用内打点集成（虚拟的会话次数）
     *
     * @param context 上下文
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "startSession")
    public void startSession(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "startSession: ");
        // There is no query parsing, so this route always reports success once the API call
        // returns without throwing.
        CalbeDexV2API.startSession(context);
        callBack.onSuccess("登录接口完成", null);
    }

    /**
     * Android应用内打点集成（虚拟的会话次数）
     *
     * @param context 上下文
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "finishSession")
    public void finishSession(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "startSession: ");
        // This works like startSession but ends the session; the success message text is the same
        // one used by the login routes.
        CalbeDexV2API.finishSession(context);
        callBack.onSuccess("登录接口完成", null);
    }

    /**
     * 以Application初始化统计
     *
     * @param context 上下文
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "onCreate")
    public void onCreate(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "startSession: ");
        Application application = null;
        // An Activity or Service context is resolved to its Application through
        // getApplicationContext, so CalbeDexV2API.onCreate always receives an Application.
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) context.getApplicationContext();
        }
        CalbeDexV2API.onCreate(application);
        // onSuccess is reached only if the context cast and CalbeDexV2API.onCreate do not throw;
        // there is no catch, so an exception propagates to the router.
        callBack.onSuccess("登录接口完成", null);
    }

    /**
     * SDK专属自定义事件接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "sdkCustomEventFlow")
    public void sdkCustomEventFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "sdkCustomEventFlow: ");
        Uri2BeanObject<CustomEventVo> paramBean = new Uri2BeanObject.Builder<>(uri, CustomEventVo.class, "sdkCustomEventFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("EventId", TYPE_STRING);
                        put("EventParam", TYPE_STRING);
                        put("EventParamValue", TYPE_STRING);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        // Uses the same four keys, all as strings, that customEventFlow uses.
        CustomEventVo vo = paramBean.start();
        if (vo != null) {
            // isSDK is set after conversion, so no URI parameter can change it. Otherwise this
            // method is identical to customEventFlow and reaches the same
            // CalbeDexV2API.CustomEventFlow call.
            vo.isSDK = true;
            MSLog.i(TAG, "sdkCustomEventFlow: sdkCustomEventFlow is not null");
            CalbeDexV2API.CustomEventFlow(vo);
            callBack.onSuccess("SDK专属自定义事件流水接口完成", null);
        }
    }

    /**
     * 自定义事件接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "customEventFlow")
    public void customEventFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "customEventFlow: ");
        Uri2BeanObject<CustomEventVo> paramBean = new Uri2BeanObject.Builder<>(uri, CustomEventVo.class, "customEventFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("EventId", TYPE_STRING);
                        put("EventParam", TYPE_STRING);
                        put("EventParamValue", TYPE_STRING);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        CustomEventVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "customEventFlow: customEventFlow is not null");
            // The value object keeps whatever isSDK value it was given during conversion, since
            // this route does not set it.
            CalbeDexV2API.CustomEventFlow(vo);
            callBack.onSuccess("自定义事件流水接口完成", null);
        }
    }


    /**
     * 游戏加载时长接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "loadingCompleted")
    public void loadingCompleted(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "loadingCompleted: ");
        // An empty or missing query fails fast with a null throwable. A non-empty query without
        // loadingTime still enters the try block.
        if (!TextUtils.isEmpty(uri.getQuery())) {

            try {
                // For example, "loadingTime=1500" gives 1500. "loadingTime=1.5" or an absent key
                // (getQueryParameter returns null) makes Integer.valueOf throw
                // NumberFormatException.
                int loadingTime = Integer.valueOf(uri.getQueryParameter("loadingTime"));
                CalbeDexV2API.LoadingCompleted(loadingTime);
                callBack.onSuccess("游戏加载时长接口完成", null);

            } catch (Exception e) {
                e.printStackTrace();
                // Every exception in the try block lands here and is reported as a wrong-type
                // failure with code -1. That includes exceptions from LoadingCompleted or from
                // onSuccess itself, so a failing onSuccess is followed by onFail.
                callBack.onFail(-1,"传入参数的类型不对",e);
            }
        } else {
            callBack.onFail(-1,"传入参数为空",null);
        }
    }

    /**
     * 玩家进入成功接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "enterCompletedFlow")
    public void enterCompletedFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "enterCompletedFlow: ");
        // This route takes no user ID key; it carries the server, zone, role, Level (integer) and
        // game-user ID.
        Uri2BeanObject<RequestVo> paramBean = new Uri2BeanObject.Builder<>(uri, RequestVo.class, "enterCompletedFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("GameSvrId", TYPE_STRING);
                        put("ZoneId", TYPE_STRING);
                        put("roleId", TYPE_STRING);
                        put("Level", TYPE_INTEGER);
                        put("vGameUsersid", TYPE_STRING);
                    }
                })
                .build();
        RequestVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "enterCompletedFlow: enterCompletedFlow is not null");
            CalbeDexV2API.EnterCompletedFlow(vo);
            callBack.onSuccess("进入游戏接口完成", null);
        }
    }

    /**
     * 玩家在游戏中用户资金流水接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "moneyFlow")
    public void moneyFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "moneyFlow: ");
        // Every key except extStr1 is converted as an integer, so amounts, money types and reasons
        // must be whole numbers in the query.
        Uri2BeanObject<MoneyVo> paramBean = new Uri2BeanObject.Builder<>(uri, MoneyVo.class, "moneyFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("AddOrReduce", TYPE_INTEGER);
                        put("AfterMoney", TYPE_INTEGER);
                        put("iMoney", TYPE_INTEGER);
                        put("iMoneyType", TYPE_INTEGER);
                        put("Reason", TYPE_INTEGER);
                        put("SubReason", TYPE_INTEGER);
                        put("Level", TYPE_INTEGER);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        MoneyVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "moneyFlow: moneyVo is not null");
            CalbeDexV2API.MoneyFlow(vo);
            callBack.onSuccess("货币流水接口完成", null);
        }
    }

    /**
     * 玩家道具流水接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "itemFlow")
    public void itemFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "itemFlow: ");
        // Item type, ID, counts, reasons and the add-or-reduce flag are all integers; only extStr1
        // is a string.
        Uri2BeanObject<ItemVo> paramBean = new Uri2BeanObject.Builder<>(uri, ItemVo.class, "itemFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("iGoodsType", TYPE_INTEGER);
                        put("iGoodsId", TYPE_INTEGER);
                        put("AfterCount", TYPE_INTEGER);
                        put("Count", TYPE_INTEGER);
                        put("Reason", TYPE_INTEGER);
                        put("SubReason", TYPE_INTEGER);
                        put("AddOrReduce", TYPE_INTEGER);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        ItemVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "itemVo: moneyVo is not null");
            CalbeDexV2API.ItemFlow(vo);
            callBack.onSuccess("道具流水接口完成", null);
        }
    }


    /**
     * 玩家道具购买流水接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "itemMoneyFlow")
    public void itemMoneyFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "itemMoneyFlow: ");
        // This map pairs an item with the money spent on it, and all keys but extStr1 are
        // integers.
        Uri2BeanObject<ItemMoneyVo> paramBean = new Uri2BeanObject.Builder<>(uri, ItemMoneyVo.class, "itemMoneyFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("iGoodsType", TYPE_INTEGER);
                        put("iGoodsId", TYPE_INTEGER);
                        put("Count", TYPE_INTEGER);
                        put("iMoney", TYPE_INTEGER);
                        put("Level", TYPE_INTEGER);
                        put("iMoneyType", TYPE_INTEGER);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        ItemMoneyVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "itemMoneyVo: itemMoneyVo is not null");
            CalbeDexV2API.ItemMoneyFlow(vo);
            callBack.onSuccess("道具购买流水接口完成", null);
        }
    }


    /**
     * 玩家经验流水接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "playerExpFlow")
    public void playerExpFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "playerExpFlow: ");
        Uri2BeanObject<PlayerExpVo> paramBean = new Uri2BeanObject.Builder<>(uri, PlayerExpVo.class, "playerExpFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("ExpChange", TYPE_INTEGER);
                        put("BeforeLevel", TYPE_INTEGER);
                        put("AfterLevel", TYPE_INTEGER);
                        put("Time", TYPE_INTEGER);
                        put("Reason", TYPE_INTEGER);
                        put("SubReason", TYPE_INTEGER);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        PlayerExpVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "playerExpFlow: playerExpFlow is not null");
            CalbeDexV2API.PlayerExpFlow(vo);
            // The success text is the same one itemMoneyFlow uses, so the message alone does not
            // tell the two routes apart.
            callBack.onSuccess("道具购买流水接口完成", null);
        }
    }

    /**
     * 玩家sns数据流水接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "snsFlow")
    public void snsFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "snsFlow: ");
        // RecNum, Count and the two SNS type keys are integers.
        Uri2BeanObject<SnsVo> paramBean = new Uri2BeanObject.Builder<>(uri, SnsVo.class, "snsFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("RecNum", TYPE_INTEGER);
                        put("Count", TYPE_INTEGER);
                        put("SNSType", TYPE_INTEGER);
                        put("SNSSubType", TYPE_INTEGER);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        SnsVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "snsFlow: snsFlow is not null");
            CalbeDexV2API.SnsFlow(vo);
            callBack.onSuccess("sns流水接口完成", null);
        }
    }

    /**
     * 玩家round数据流水接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "roundFlow")
    public void roundFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "roundFlow: ");
        // Battle ID, type, score, time, result, rank and gold are all integers; only extStr1 is a
        // string.
        Uri2BeanObject<RoundVo> paramBean = new Uri2BeanObject.Builder<>(uri, RoundVo.class, "roundFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("BattleID", TYPE_INTEGER);
                        put("BattleType", TYPE_INTEGER);
                        put("RoundScore", TYPE_INTEGER);
                        put("RoundTime", TYPE_INTEGER);
                        put("Result", TYPE_INTEGER);
                        put("Rank", TYPE_INTEGER);
                        put("Gold", TYPE_INTEGER);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        RoundVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "roundFlow: roundFlow is not null");
            CalbeDexV2API.RoundFlow(vo);
            callBack.onSuccess("单结束流水局接口完成", null);
        }
    }

    /**
     * 玩家角色数据流水接口
     *
     * @param callBack 需要返回
     */
    @MethodRoute(methodPath = "roleFlow")
    public void roleFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "roleFlow: ");
        // Role ID, name and sex are strings, while role type, level and VPERATIONTYPE are
        // integers.
        Uri2BeanObject<RoleVo> paramBean = new Uri2BeanObject.Builder<>(uri, RoleVo.class, "roleFlow")
                .context(context)
                .sdkRouterCallBack(callBack)
                .paramType(new HashMap<String, Integer>(0) {
                    {
                        put("iRoleId", TYPE_STRING);
                        put("vRoleName", TYPE_STRING);
                        put("vRoleType", TYPE_INTEGER);
                        put("vRoleSex", TYPE_STRING);
                        put("vRoleLevel", TYPE_INTEGER);
                        put("VPERATIONTYPE", TYPE_INTEGER);
                        put("extStr1", TYPE_STRING);
                    }
                })
                .build();
        RoleVo vo = paramBean.start();
        if (vo != null) {
            MSLog.i(TAG, "roleFlow: roleFlow is not null");
            CalbeDexV2API.RoleFlow(vo);
            callBack.onSuccess("角色数据流水接口完成", null);
        }
    }

    /**
     * 启动会话状态跟踪线程，按状态补报登录/登出
     */
    private void startProcessCheckThread(Context context) {
        MSLog.i(TAG, "startProcessCheckThread: ");
        // The listener runs on the pool thread, not the caller's. Each callback builds a fresh
        // RequestVo that holds only the three cached IDs, with none of the other fields a routed
        // login or logout would carry.
        TrackSessionStateThread tracker = new TrackSessionStateThread(context, new TrackSessionStateThread.TrackSessionStateListener() {

            @Override
            public void onPlayerLogin(Context context) {
                MSLog.d(TAG, "onPlayerLogin");
                try {
                    // The fields are read together under the lock regist and login write them
                    // under, so the empty check and the values placed into the RequestVo come from
                    // one regist or login, even if another replaces them at the same time.
                    String userId;
                    String openId;
                    String gameId;
                    synchronized (DlogPluginProvider.this) {
                        userId = mUserId;
                        openId = mOpenId;
                        gameId = mGameId;
                    }
                    // A user ID is needed before any replay, so replays do nothing until regist or
                    // login has cached a non-empty vUsersid.
                    if (!TextUtils.isEmpty(userId)) {
                        RequestVo vo = new RequestVo();
                        vo.setvUsersid(userId);
                        vo.setvOpenId(openId);
                        vo.setvGameId(gameId);
                        CalbeDexV2API.PlayerLogin(vo);
                    } else {
                        MSLog.d("SkynetDlog", "onPlayerLogin user id is null!");
                    }
                } catch (Throwable t) {
                    MSLog.e("SkynetDlog", "onPlayerLogin error:" + t.getMessage());
                }
            }

            @Override
            public void onPlayerLogout(Context context) {
                MSLog.d(TAG, "onPlayerLogout");
                try {
                    String userId;
                    String openId;
                    String gameId;
                    // This takes the same locked snapshot as onPlayerLogin, for the same reason.
                    synchronized (DlogPluginProvider.this) {
                        userId = mUserId;
                        openId = mOpenId;
                        gameId = mGameId;
                    }
                    // With no cached user ID, the logout replay is skipped and only a debug line
                    // is logged.
                    if (!TextUtils.isEmpty(userId)) {
                        RequestVo vo = new RequestVo();
                        vo.setvUsersid(userId);
                        vo.setvOpenId(openId);
                        vo.setvGameId(gameId);
                        CalbeDexV2API.PlayerLogout(vo);
                    } else {
                        MSLog.d("SkynetDlog", "user id is null!");
                    }
                } catch (Throwable t) {
                    MSLog.e("SkynetDlog", "onPlayerLogout error " + t.getMessage());
                }
            }
        });
        // Each successful initApi submits a new tracker. Because the pool has one thread and an
        // unbounded queue, a later tracker starts only after the previous one's run returns.
        mThreadPool.execute(tracker);
    }

}
