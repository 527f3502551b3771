/*
 * Turns analytics calls from the game into CalbeDexV2API calls. post checks the context and map,
 * then switches on an integer path to a handler. Most handlers declare each expected key's type,
 * convert the map into a value object through HashMap2BeanObject, forward it and report success to
 * the PostListener. init registers an observer that feeds register, login and logout with remapped
 * ids. It also starts a thread whose session callbacks resend login or logout using the three
 * static ids that the last successful login or regist stored under the class lock.
 */
package com.calbedex.v2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
import com.ixlavik.lingdo.utilities.component.share.obs.LingdoObserverImpl;
import com.ixlavik.lingdo.utilities.component.share.obs.LingdoObserverable;
import com.ixlavik.lingdo.utilities.component.share.obs.LingdoObserverableImpl;
import com.ixlavik.lingdo.utilities.component.share.obs.PostListener;

import java.util.HashMap;

import static com.calbedex.v2.HashMap2BeanObject.TYPE_INTEGER;
import static com.calbedex.v2.HashMap2BeanObject.TYPE_STRING;

/**
 * 类描述：灵动数据采集接口
 */

public class DlogPlugin {

    private final static String TAG = "DlogPlugin";

    // 日志路径

    /** 初始化 */
    public final static int PATH_INIT = 1001;
    /** 后台执行初始化 */
    public final static int PATH_INIT_BACKGROUND = 1051;
    /** 注册 */
    public final static int PATH_REGIST = 1002;
    /** 登陆 */
    public final static int PATH_LOGIN = 1003;
    /** 登出 */
    public final static int PATH_LOGOUT = 1004;
    /** 游戏币流水 */
    public final static int PATH_MONEY_FLOW = 1005;
    /** 物品流水 */
    public final static int PATH_ITEM_FLOW = 1006;
    /** 购买流水 */
    public final static int PATH_ITEM_MONEY_FLOW = 1007;
    /** 角色等级流水 */
    public final static int PATH_PLAYER_EXP_FLOW = 1008;
    /** 社交流水 */
    public final static int PATH_SNS_FLOW = 1009;
    /** 对局流水 */
    public final static int PATH_ROUND_FLOW = 1010;
    /** 角色流水 */
    public final static int PATH_ROLE_FLOW = 1011;
    /** 加载结束 */
    public final static int PATH_LOADING_COMPLETED = 1012;
    /** 点击开始游戏 */
    public final static int PATH_ENTER_COMPLETED_FLOW = 1013;
    /** 自定义事件 */
    public final static int PATH_CUSTOM_EVENT_FLOW = 1014;
    /** sdk内部 自定义事件 */
    public final static int PATH_SDK_CUSTOM_EVENT_FLOW = 1015;

    /**
     * Static observer, registered with the shared observable only when init runs, so observer
     * events arrive only after at least one init call. It turns the observable's path and params
     * into the same per-event handlers that post uses.
     */
    private static LingdoObserverImpl lingdoObserver = new LingdoObserverImpl() {
        @Override
        public void lingdoListerner(Context context, int path, HashMap<String, Object> params) {
            // Renames the observable's keys into the names the handlers expect: player_id becomes
            // vUsersid, open_id becomes vOpenId, game_id becomes vGameId and channel_id becomes
            // ChannelOpenId. A key missing from params is still put, with a null value, because
            // HashMap.get returns null and HashMap accepts null values.
            HashMap<String, Object> dataMap = new HashMap<String, Object>();

            dataMap.put("vUsersid", params.get("player_id"));
            dataMap.put("vOpenId", params.get("open_id"));
            dataMap.put("vGameId", params.get("game_id"));
            dataMap.put("ChannelOpenId", params.get("channel_id"));

            // Any exception thrown while building the log string is only printed, so the dispatch
            // below still runs.
            try {
                Log.i(TAG, "lingdoListerner: " + dataMap.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the register, login and logout paths are handled here, and every other path
            // value is silently ignored. The handlers get a null context and a null listener, so
            // post's null-context check is skipped. Their onSuccess or onFail call ends in the
            // null-listener warning rather than a callback. Because login and regist store ids, an
            // observed login also changes what the session thread later reports.
            switch (path) {
                case DlogPlugin.PATH_REGIST:
                    regist(null, dataMap, null);
                    break;
                case DlogPlugin.PATH_LOGIN:
                    login(null, dataMap, null);
                    break;
                case DlogPlugin.PATH_LOGOUT:
                    logout(null, dataMap, null);
                    break;
            }
        }
    };

    /**
     * These three fields are the ids from the last successful login or regist. They start as null,
     * so the session callbacks skip reporting until one of those succeeds. login and regist write
     * them, and the tracking thread reads them, always under the DlogPlugin.class lock.
     */
    private static String mUserId;
    private static String mGameId;
    private static String mOpenId;

    /**
     * @param context     上下文
     * @param path        执行路径
     * @param dataMap     执行参数
     * @param postListner 执行结果监听
     */
    public static void post(Context context, int path, HashMap<String, Object> dataMap, PostListener postListner) {

        // Both checks run before any path is looked at. PATH_INIT_BACKGROUND, which never reads
        // the map, still needs a non-null one to get through.
        if (context == null) {
            onFail(postListner, "post: Context为空");
            return;
        }

        if (dataMap == null) {
            onFail(postListner, "post: dataMap为空");
            return;
        }

        // Each case delegates and breaks, so exactly one handler runs per call.
        // PATH_INIT_BACKGROUND is the only case that never calls onSuccess or onFail, so its
        // listener gets no result.
        switch (path) {
            case PATH_INIT:
                init(context, dataMap, postListner);
                break;
            case PATH_INIT_BACKGROUND:
                CalbeDexV2API.initApiOnBackground(context);
                break;
            case PATH_REGIST:
                regist(context, dataMap, postListner);
                break;
            case PATH_LOGIN:
                login(context, dataMap, postListner);
                break;
            case PATH_LOGOUT:
                logout(context, dataMap, postListner);
                break;
            case PATH_MONEY_FLOW:
                moneyFlow(context, dataMap, postListner);
                break;
            case PATH_ITEM_FLOW:
                itemFlow(context, dataMap, postListner);
                break;
            case PATH_ITEM_MONEY_FLOW:
                itemMoneyFlow(context, dataMap, postListner);
                break;
            case PATH_PLAYER_EXP_FLOW:
                playerExpFlow(context, dataMap, postListner);
                break;
            case PATH_SNS_FLOW:
                snsFlow(context, dataMap, postListner);
                break;
            case PATH_ROUND_FLOW:
                roundFlow(context, dataMap, postListner);
                break;
            case PATH_ROLE_FLOW:
                roleFlow(context, dataMap, postListner);
                break;
            case PATH_LOADING_COMPLETED:
                loadingCompleted(context, dataMap, postListner);
                break;
            case PATH_ENTER_COMPLETED_FLOW:
                enterCompletedFlow(context, dataMap, postListner);
                break;
            case PATH_CUSTOM_EVENT_FLOW:
                customEventFlow(context, dataMap, postListner);
                break;
            case PATH_SDK_CUSTOM_EVENT_FLOW:
                sdkCustomEventFlow(context, dataMap, postListner);
                break;
            // A path outside the declared constants, for example 1016, ends here with a failure
            // callback and no API call.
            default:
                onFail(postListner, "post: 传入的Path错误");
                break;
        }
    }

    /**
     * Declares the same four string keys as customEventFlow. It differs only in marking the
     * converted object as coming from the SDK before forwarding it.
     */
    private static void sdkCustomEventFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "sdkCustomEventFlow: ");
        HashMap2BeanObject<CustomEventVo> builder = new HashMap2BeanObject.Builder<CustomEventVo>(dataMap, CustomEventVo.class, "sdkCustomEventFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("EventId", TYPE_STRING);
                    put("EventParam", TYPE_STRING);
                    put("EventParamValue", TYPE_STRING);
                    put("extStr1", TYPE_STRING);
                }})
                .build();
        // start returns the converted object or null. On null this method makes no API call and
        // sends no success callback; any failure report is left to the builder, which was handed
        // the listener.
        CustomEventVo customEventVo = builder.start();
        if (customEventVo != null) {
            // The flag is set before the call below, so the object CalbeDexV2API receives already
            // carries it.
            customEventVo.isSDK = true;
            Log.i(TAG, "sdkCustomEventFlow: sdkCustomEventFlow is not null");
            CalbeDexV2API.CustomEventFlow(customEventVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Custom events from the game: EventId, EventParam, EventParamValue and extStr1 are all
     * declared as strings, and isSDK is left untouched.
     */
    private static void customEventFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "customEventFlow: ");
        HashMap2BeanObject<CustomEventVo> builder = new HashMap2BeanObject.Builder<CustomEventVo>(dataMap, CustomEventVo.class, "customEventFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("EventId", TYPE_STRING);
                    put("EventParam", TYPE_STRING);
                    put("EventParamValue", TYPE_STRING);
                    put("extStr1", TYPE_STRING);
                }})
                .build();
        CustomEventVo customEventVo = builder.start();
        if (customEventVo != null) {
            Log.i(TAG, "customEventFlow: customEventFlow is not null");
            CalbeDexV2API.CustomEventFlow(customEventVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Reuses RequestVo, the type login uses, with Level declared as an integer and the server,
     * zone, role and game user ids as strings.
     */
    private static void enterCompletedFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "enterCompletedFlow: ");
        HashMap2BeanObject<RequestVo> builder = new HashMap2BeanObject.Builder<RequestVo>(dataMap, RequestVo.class, "enterCompletedFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("GameSvrId", TYPE_STRING);
                    put("ZoneId", TYPE_STRING);
                    put("roleId", TYPE_STRING);
                    put("Level", TYPE_INTEGER);
                    put("vGameUsersid", TYPE_STRING);
                }})
                .build();
        RequestVo requestVo = builder.start();
        if (requestVo != null) {
            Log.i(TAG, "enterCompletedFlow: enterCompletedFlow is not null");
            CalbeDexV2API.EnterCompletedFlow(requestVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Unlike the other flows, this reads the single key "loadingTime" directly instead of going
     * through HashMap2BeanObject. An empty map, or one without that key, is reported as empty
     * input.
     */
    private static void loadingCompleted(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "loadingCompleted: ");
        if (dataMap != null && dataMap.size() != 0) {
            try {
                // The cast from Object to int unboxes through Integer. For example {"loadingTime":
                // 1500} forwards 1500. {"loadingTime": 1500L} or a String value throws
                // ClassCastException and gives the type failure. A missing key yields null, whose
                // unboxing throws NullPointerException and is reported as empty input.
                int loadingTime = (int) dataMap.get("loadingTime");
                CalbeDexV2API.LoadingCompleted(loadingTime);
                onSuccess(postListner, null);
            } catch (ClassCastException e) {
                e.printStackTrace();
                onFail(postListner, "传入参数的类型不对");
            } catch (NullPointerException e) {
                onFail(postListner, "传入参数为空");
            }
        } else {
            onFail(postListner, "传入参数为空");
        }
    }

    /**
     * iRoleId, vRoleName and vRoleSex are declared as strings. vRoleType, vRoleLevel and
     * VPERATIONTYPE are integers.
     */
    private static void roleFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "roleFlow: ");
        HashMap2BeanObject<RoleVo> builder = new HashMap2BeanObject.Builder<RoleVo>(dataMap, RoleVo.class, "roleFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("iRoleId", TYPE_STRING);
                    put("vRoleName", TYPE_STRING);
                    put("vRoleType", TYPE_INTEGER);
                    put("vRoleSex", TYPE_STRING);
                    put("vRoleLevel", TYPE_INTEGER);
                    put("VPERATIONTYPE", TYPE_INTEGER);
                    put("extStr1", TYPE_STRING);
                }})
                .build();
        // Forwarded and acknowledged only when conversion produced an object, the same pattern
        // every builder-based handler follows.
        RoleVo roleVo = builder.start();
        if (roleVo != null) {
            Log.i(TAG, "roleFlow: roleFlow is not null");
            CalbeDexV2API.RoleFlow(roleVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Every battle field (id, type, score, time, result, rank, gold) is declared as an integer.
     * Only extStr1 is a string.
     */
    private static void roundFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "roundFlow: ");
        HashMap2BeanObject<RoundVo> builder = new HashMap2BeanObject.Builder<RoundVo>(dataMap, RoundVo.class, "roundFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("BattleID", TYPE_INTEGER);
                    put("BattleType", TYPE_INTEGER);
                    put("RoundScore", TYPE_INTEGER);
                    put("RoundTime", TYPE_INTEGER);
                    put("Result", TYPE_INTEGER);
                    put("Rank", TYPE_INTEGER);
                    put("Gold", TYPE_INTEGER);
                    put("extStr1", TYPE_STRING);
                }})
                .build();
        RoundVo roundVo = builder.start();
        if (roundVo != null) {
            Log.i(TAG, "roundFlow: roundFlow is not null");
            CalbeDexV2API.RoundFlow(roundVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Declares four integer fields and the string extStr1, converts them into SnsVo and forwards
     * the result to SnsFlow.
     */
    private static void snsFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "snsFlow: ");
        HashMap2BeanObject<SnsVo> builder = new HashMap2BeanObject.Builder<SnsVo>(dataMap, SnsVo.class, "snsFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("RecNum", TYPE_INTEGER);
                    put("Count", TYPE_INTEGER);
                    put("SNSType", TYPE_INTEGER);
                    put("SNSSubType", TYPE_INTEGER);
                    put("extStr1", TYPE_STRING);
                }})
                .build();
        SnsVo snsVo = builder.start();
        if (snsVo != null) {
            Log.i(TAG, "snsFlow: snsFlow is not null");
            CalbeDexV2API.SnsFlow(snsVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Experience and level changes: the change, levels before and after, time and both reason
     * codes are declared as integers.
     */
    private static void playerExpFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "playerExpFlow: ");
        HashMap2BeanObject<PlayerExpVo> builder = new HashMap2BeanObject.Builder<PlayerExpVo>(dataMap, PlayerExpVo.class, "playerExpFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("ExpChange", TYPE_INTEGER);
                    put("BeforeLevel", TYPE_INTEGER);
                    put("AfterLevel", TYPE_INTEGER);
                    put("Time", TYPE_INTEGER);
                    put("Reason", TYPE_INTEGER);
                    put("SubReason", TYPE_INTEGER);
                    put("extStr1", TYPE_STRING);
                }})
                .build();
        PlayerExpVo playerExpVo = builder.start();
        if (playerExpVo != null) {
            Log.i(TAG, "playerExpFlow: playerExpFlow is not null");
            CalbeDexV2API.PlayerExpFlow(playerExpVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Purchase records: goods type and id, count, money amount, level and money type are integers,
     * with extStr1 as the only string.
     */
    private static void itemMoneyFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "itemMoneyFlow: ");
        HashMap2BeanObject<ItemMoneyVo> builder = new HashMap2BeanObject.Builder<ItemMoneyVo>(dataMap, ItemMoneyVo.class, "itemMoneyFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("iGoodsType", TYPE_INTEGER);
                    put("iGoodsId", TYPE_INTEGER);
                    put("Count", TYPE_INTEGER);
                    put("iMoney", TYPE_INTEGER);
                    put("Level", TYPE_INTEGER);
                    put("iMoneyType", TYPE_INTEGER);
                    put("extStr1", TYPE_STRING);
                }})
                .build();
        ItemMoneyVo itemMoneyVo = builder.start();
        if (itemMoneyVo != null) {
            Log.i(TAG, "itemMoneyVo: itemMoneyVo is not null");
            CalbeDexV2API.ItemMoneyFlow(itemMoneyVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Item changes carry AddOrReduce, AfterCount and Count as integers, alongside goods type, id
     * and the two reason codes.
     */
    private static void itemFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "itemFlow: ");
        HashMap2BeanObject<ItemVo> builder = new HashMap2BeanObject.Builder<ItemVo>(dataMap, ItemVo.class, "itemFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("iGoodsType", TYPE_INTEGER);
                    put("iGoodsId", TYPE_INTEGER);
                    put("AfterCount", TYPE_INTEGER);
                    put("Count", TYPE_INTEGER);
                    put("Reason", TYPE_INTEGER);
                    put("SubReason", TYPE_INTEGER);
                    put("AddOrReduce", TYPE_INTEGER);
                    put("extStr1", TYPE_STRING);
                }})
                .build();
        ItemVo itemVo = builder.start();
        if (itemVo != null) {
            Log.i(TAG, "itemVo: moneyVo is not null");
            CalbeDexV2API.ItemFlow(itemVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Currency changes: AddOrReduce, AfterMoney, iMoney, iMoneyType, the reason codes and Level
     * are all declared as integers.
     */
    private static void moneyFlow(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "moneyFlow: ");
        HashMap2BeanObject<MoneyVo> builder = new HashMap2BeanObject.Builder<MoneyVo>(dataMap, MoneyVo.class, "moneyFlow")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("AddOrReduce", TYPE_INTEGER);
                    put("AfterMoney", TYPE_INTEGER);
                    put("iMoney", TYPE_INTEGER);
                    put("iMoneyType", TYPE_INTEGER);
                    put("Reason", TYPE_INTEGER);
                    put("SubReason", TYPE_INTEGER);
                    put("Level", TYPE_INTEGER);
                    put("extStr1", TYPE_STRING);
                }})
                .build();

        MoneyVo moneyVo = builder.start();
        if (moneyVo != null) {
            Log.i(TAG, "moneyFlow: moneyVo is not null");
            CalbeDexV2API.MoneyFlow(moneyVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * Unlike login and regist, logout leaves the stored ids as they are. The session callbacks
     * keep reporting with the last logged-in ids after an explicit logout.
     */
    private static void logout(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "logout: ");

        HashMap2BeanObject<RequestVo> builder = new HashMap2BeanObject.Builder<RequestVo>(dataMap, RequestVo.class, "logout")
                .context(context)
                .postListener(postListner)
                .paramType(
                        new HashMap<String, Integer>() {{
                            put("GameSvrId", TYPE_STRING);
                            put("vUsersid", TYPE_STRING);
                            put("ZoneId", TYPE_STRING);
                            put("Level", TYPE_INTEGER);
                            put("PlayerFriendsNum", TYPE_INTEGER);
                            put("roleId", TYPE_STRING);
                            put("extStr1", TYPE_STRING);
                        }}
                )
                .build();

        RequestVo requestVo = builder.start();
        if (requestVo != null) {
            Log.i(TAG, "logout: requestVo is not null");
            CalbeDexV2API.PlayerLogout(requestVo);
            onSuccess(postListner, null);
        }
    }

    /**
     * login declares the largest key set, including vGameId, vOpenId and ChannelOpenId. This
     * covers the four keys the observer produces, so observed logins map onto declared fields.
     */
    private static void login(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "login: ");
        HashMap2BeanObject<RequestVo> builder = new HashMap2BeanObject.Builder<RequestVo>(dataMap, RequestVo.class, "login")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("GameSvrId", TYPE_STRING);
                    put("vUsersid", TYPE_STRING);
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
                }})
                .build();
        RequestVo requestVo = builder.start();
        if (requestVo != null) {
            Log.i(TAG, "login: requestVo is not null");
            CalbeDexV2API.PlayerLogin(requestVo);

            // Reached only when conversion succeeded. A rejected map therefore leaves the
            // previously stored ids in place, while a successful one overwrites all three
            // together.
            synchronized (DlogPlugin.class) {
                mUserId = requestVo.getvUsersid();
                mGameId = requestVo.getvGameId();
                mOpenId = requestVo.getvOpenId();
            }

            onSuccess(postListner, null);
        }

    }

    /**
     * regist declares only server, user, zone, game user id and extStr1. It still stores ids
     * afterwards just as login does.
     */
    private static void regist(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "regist: ");
        HashMap2BeanObject<RequestVo> builder = new HashMap2BeanObject.Builder<RequestVo>(dataMap, RequestVo.class, "regist")
                .context(context)
                .postListener(postListner)
                .paramType(new HashMap<String, Integer>() {{
                    put("GameSvrId", TYPE_STRING);
                    put("vUsersid", TYPE_STRING);
                    put("ZoneId", TYPE_STRING);
                    put("vGameUsersid", TYPE_STRING);
                    put("extStr1", TYPE_STRING);
                }})
                .build();
        RequestVo requestVo = builder.start();
        if (requestVo != null) {
            Log.i(TAG, "regist: requestVo is not null");
            CalbeDexV2API.PlayerRegister(requestVo);

            // Storing here means the session callbacks can report a player who registered but has
            // not yet logged in through post.
            synchronized (DlogPlugin.class) {
                mUserId = requestVo.getvUsersid();
                mGameId = requestVo.getvGameId();
                mOpenId = requestVo.getvOpenId();
            }

            onSuccess(postListner, null);

        }
    }

    /**
     * Validates the five init strings, initialises the API, starts the session tracking thread and
     * reports success, in that order.
     */
    private static void init(Context context, HashMap<String, Object> dataMap, PostListener postListner) {
        Log.i(TAG, "init: ");

        // Registration happens before the arguments are checked, so a call that fails validation
        // still leaves the observer registered.
        registObserver();

        try {
            // Each cast throws ClassCastException for a non-String value, which is caught below. A
            // missing key gives null, which TextUtils.isEmpty treats as empty.
            String appId = (String) dataMap.get("appId");
            String appKey = (String) dataMap.get("appKey");
            String channelID = (String) dataMap.get("channelID");
            String deviceId = (String) dataMap.get("deviceId");
            String sdkVersion = (String) dataMap.get("sdkVersion");

            // All five values must be non-empty; one empty or missing value fails the whole init
            // before the API is touched.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channelID) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(sdkVersion)) {
                onFail(postListner, "传入参数为空");
                return;
            }

            CalbeDexV2API.initApi(context, appId, appKey, channelID, deviceId, sdkVersion);
            // The thread starts only after initApi returns. Each init call that passes validation
            // starts another tracking thread.
            startProcessCheckThread(context);
            onSuccess(postListner, null);
        } catch (ClassCastException e) {
            e.printStackTrace();
            onFail(postListner, "传入参数强转String失败");
        }
    }

    /**
     * 注册观察者
     */
    private static void registObserver() {
        // Hands the static lingdoObserver to the observable returned by getInstance, whose events
        // then reach lingdoListerner.
        LingdoObserverable instance = LingdoObserverableImpl.getInstance();
        instance.register(lingdoObserver);
    }

    private static void startProcessCheckThread(Context context) {
        Log.i(TAG, "startProcessCheckThread: ");
        // The listener's two callbacks rebuild a minimal RequestVo from the stored ids and resend
        // it as a login or logout.
        TrackSessionStateThread tracker = new TrackSessionStateThread(context, new TrackSessionStateThread.TrackSessionStateListener() {
            @Override
            public void onPlayerLogin(Context context) {
                Log.d(TAG, "onPlayerLogin");
                try {
                    // The static fields are copied together under the lock login and regist
                    // write them under, so all three values in one event come from one of them.
                    String userId;
                    String openId;
                    String gameId;
                    synchronized (DlogPlugin.class) {
                        userId = mUserId;
                        openId = mOpenId;
                        gameId = mGameId;
                    }
                    // An empty or null user id, as before any login or regist has succeeded, skips
                    // the report and only logs it.
                    if (!TextUtils.isEmpty(userId)) {
                        RequestVo requestVo = new RequestVo();
                        requestVo.setvUsersid(userId);
                        requestVo.setvOpenId(openId);
                        requestVo.setvGameId(gameId);
                        CalbeDexV2API.PlayerLogin(requestVo);
                    } else {
                        Log.d("SkynetDlog", "onPlayerLogin user id is null!");
                    }
                } catch (Throwable e) {
                    Log.e("SkynetDlog", "onPlayerLogin error:" + e.getMessage());
                }
            }

            @Override
            public void onPlayerLogout(Context context) {
                Log.d(TAG, "onPlayerLogout");
                try {
                    String userId;
                    String openId;
                    String gameId;
                    // The same three ids are copied under the class lock, matching the login
                    // callback, before building the logout record.
                    synchronized (DlogPlugin.class) {
                        userId = mUserId;
                        openId = mOpenId;
                        gameId = mGameId;
                    }
                    if (!TextUtils.isEmpty(userId)) {
                        RequestVo requestVo = new RequestVo();
                        requestVo.setvUsersid(userId);
                        requestVo.setvOpenId(openId);
                        requestVo.setvGameId(gameId);
                        CalbeDexV2API.PlayerLogout(requestVo);

                    } else {
                        Log.d("SkynetDlog", "user id is null!");
                    }
                } catch (Throwable e) {
                    Log.e("SkynetDlog", "onPlayerLogout error " + e.getMessage());
                }
            }
        });

        // The tracker runs on a new plain thread. No reference to it is kept, so nothing in this
        // class can stop or join it later.
        new Thread(tracker).start();

    }

    /**
     * Synchronized on the class, the lock that also guards the stored ids, so failure callbacks
     * never run concurrently with success callbacks or id updates. A null listener makes
     * listener.onFail throw NullPointerException, which turns into a warning, so callers may pass
     * no listener.
     */
    private synchronized static void onFail(PostListener listener, String message) {
        try {
            Log.e(TAG, message);
            listener.onFail(message);
        } catch (NullPointerException e) {
            Log.w(TAG, "warn: 并未传入postListener,如不关注调用结果，请忽略此警告");
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every caller here passes a null message, so the log line prints "null" and the listener
     * receives null. A null listener is handled the same way as in onFail.
     */
    private synchronized static void onSuccess(PostListener listener, HashMap<String, Object> message) {
        try {
            Log.i(TAG, String.valueOf(message));
            listener.onSuccess(message);
        } catch (NullPointerException e) {
            Log.w(TAG, "warn: 并未传入postListener,如不关注调用结果，请忽略此警告");
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
