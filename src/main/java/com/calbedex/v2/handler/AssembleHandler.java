/*
 * Turns the event handlers' stored values into ordered maps, one per record. Each builder starts
 * from getCommonMap, which reads InitParamHandler's beans and puts the method name and the ten
 * common columns first. The builder then appends its event's fields from the value object the
 * matching handler holds. Since each handler keeps only its last value, a caller must set the
 * value and build the record in sequence, or the record carries whatever was set most recently.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.OnlineTimeSessionBean;
import com.calbedex.v2.model.TerminalBean;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Builds one record per event. Only the values are sent, so the key order is the column order:
 * the event's name under "method", the common fields, then the event's own fields. Every builder
 * reads the beans of InitParamHandler and the value its event handler was given last.
 */
public class AssembleHandler {

    /**
     * Columns: method, dtEventTime, vGameId, vGameAppkey, channelID, deviceId, clientVersion,
     * DlogSdkVersion, vUsersid, uid. Method and time stay local, since heartbeats are assembled on
     * another thread than the events.
     */
    private static LinkedHashMap<String, Object> getCommonMap(String method) {
        // InitParamHandler.init must already have run; before it these beans are null and the
        // first getter call throws NullPointerException.
        GameInfoBean game = InitParamHandler.getGameInfoBean();
        TerminalBean terminal = InitParamHandler.getTerminalBean();
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("method", method);
        // A new formatter per call, because SimpleDateFormat keeps internal state and this runs on
        // both the event thread and the heartbeat thread. The time is in the device's default time
        // zone, to the second.
        map.put("dtEventTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        map.put("vGameId", game.getvGameId());
        map.put("vGameAppkey", game.getvGameAppkey());
        map.put("channelID", game.getChannelID());
        map.put("deviceId", terminal.getDeviceId());
        map.put("clientVersion", game.getClientVersion());
        map.put("DlogSdkVersion", InitParamHandler.getCommonParamBean().getDlogSdkVersion());
        // This is the player of the last register, login or logout; the login, logout and
        // heartbeat checks in isEmptyHandler reject the record when it is empty.
        map.put("vUsersid", InitParamHandler.getUserParamBean().getvUsersid());
        // Stays null until InitParamHandler.setGameUid runs, so earlier records carry no uid.
        map.put("uid", game.getUid());
        return map;
    }

    /**
     * Reads only the device and game beans, with no handler value, so it can be built right after
     * init.
     */
    public static LinkedHashMap<String, Object> getDeviceStartMap() {
        TerminalBean terminal = InitParamHandler.getTerminalBean();
        LinkedHashMap<String, Object> map = getCommonMap("DeviceStart");
        map.put("gpkg", InitParamHandler.getGameInfoBean().getGpkg());
        map.put("brand", terminal.getBrand());
        map.put("systemSoftware", terminal.getSystemSoftware());
        map.put("systemHardware", terminal.getSystemHardware());
        map.put("cpuHardware", terminal.getCpuHardware());
        map.put("memory", terminal.getMemory());
        map.put("screenWidth", terminal.getScreenWidth());
        map.put("screenHight", terminal.getScreenHight());
        map.put("density", terminal.getDensity());
        map.put("network", terminal.getNetwork());
        map.put("telecomOper", terminal.getTelecomOper());
        map.put("sysLang", terminal.getSysLang());
        map.put("androidSystemID", terminal.getAndroidSystemID());
        return map;
    }

    public static LinkedHashMap<String, Object> getPlayerRegisterMap() {
        // Reads whatever PlayerRegisterHandler was given last; if it was never set, vo is null and
        // the call throws.
        RequestVo vo = PlayerRegisterHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("PlayerRegister");
        map.put("GameSvrId", vo.getGameSvrId());
        map.put("ZoneId", vo.getZoneId());
        map.put("vGameUsersid", vo.getvGameUsersid());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    /**
     * The field order here is the column order the server receives, so a new field must be
     * appended after the existing ones rather than inserted among them.
     */
    public static LinkedHashMap<String, Object> getPlayerLoginMap() {
        RequestVo vo = PlayerLoginHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("PlayerLogin");
        map.put("GameSvrId", vo.getGameSvrId());
        map.put("ZoneId", vo.getZoneId());
        map.put("Level", vo.getLevel());
        map.put("PlayerFriendsNum", vo.getPlayerFriendsNum());
        map.put("vOpenId", vo.getvOpenId());
        map.put("vGameUsersid", vo.getvGameUsersid());
        map.put("roleId", vo.getRoleId());
        map.put("vPlatformUserId", vo.getvPlatformUserId());
        map.put("bandFlag", vo.getBandFlag());
        map.put("userProperty", vo.getUserProperty());
        map.put("GuestFlag", vo.getGuestFlag());
        map.put("ChannelOpenId", vo.getChannelOpenId());
        map.put("InnerExtProps", vo.getInnerExtProps());
        map.put("LoginType", vo.getLoginType());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    public static LinkedHashMap<String, Object> getPlayerLogoutMap() {
        RequestVo vo = PlayerLogoutHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("PlayerLogout");
        map.put("GameSvrId", vo.getGameSvrId());
        map.put("ZoneId", vo.getZoneId());
        map.put("Level", vo.getLevel());
        map.put("PlayerFriendsNum", vo.getPlayerFriendsNum());
        map.put("roleId", vo.getRoleId());
        map.put("OnlineTime", vo.getOnlineTime());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    /**
     * Every flow builder below follows the same pattern: the common columns, then its value
     * object's fields in fixed order, and usually extStr1 last.
     */
    public static LinkedHashMap<String, Object> getMoneyFlowMap() {
        MoneyVo vo = MoneyFlowHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("MoneyFlow");
        map.put("AddOrReduce", vo.getAddOrReduce());
        map.put("AfterMoney", vo.getAfterMoney());
        map.put("iMoney", vo.getiMoney());
        map.put("iMoneyType", vo.getiMoneyType());
        map.put("Reason", vo.getReason());
        map.put("SubReason", vo.getSubReason());
        map.put("Level", vo.getLevel());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    public static LinkedHashMap<String, Object> getItemFlowMap() {
        ItemVo vo = ItemFlowHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("ItemFlow");
        map.put("iGoodsType", vo.getiGoodsType());
        map.put("iGoodsId", vo.getiGoodsId());
        map.put("AfterCount", vo.getAfterCount());
        map.put("Count", vo.getCount());
        map.put("Reason", vo.getReason());
        map.put("SubReason", vo.getSubReason());
        map.put("AddOrReduce", vo.getAddOrReduce());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    public static LinkedHashMap<String, Object> getItemMoneyFlowMap() {
        ItemMoneyVo vo = ItemMoneyFlowHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("ItemMoneyFlow");
        map.put("iGoodsType", vo.getiGoodsType());
        map.put("iGoodsId", vo.getiGoodsId());
        map.put("Count", vo.getCount());
        map.put("iMoney", vo.getiMoney());
        map.put("Level", vo.getLevel());
        map.put("iMoneyType", vo.getiMoneyType());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    public static LinkedHashMap<String, Object> getPlayerExpFlowMap() {
        PlayerExpVo vo = PlayerExpFlowHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("PlayerExpFlow");
        map.put("ExpChange", vo.getExpChange());
        map.put("BeforeLevel", vo.getBeforeLevel());
        map.put("AfterLevel", vo.getAfterLevel());
        map.put("Time", vo.getTime());
        map.put("Reason", vo.getReason());
        map.put("SubReason", vo.getSubReason());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    public static LinkedHashMap<String, Object> getSnsFlowMap() {
        SnsVo vo = SnsFlowHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("SnsFlow");
        map.put("RecNum", vo.getRecNum());
        map.put("Count", vo.getCount());
        map.put("SNSType", vo.getSNSType());
        map.put("SNSSubType", vo.getSNSSubType());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    public static LinkedHashMap<String, Object> getRoundFlowMap() {
        RoundVo vo = RoundFlowHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("RoundFlow");
        map.put("BattleID", vo.getBattleID());
        map.put("BattleType", vo.getBattleType());
        map.put("RoundScore", vo.getRoundScore());
        map.put("RoundTime", vo.getRoundTime());
        map.put("Result", vo.getResult());
        map.put("Rank", vo.getRank());
        map.put("Gold", vo.getGold());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    public static LinkedHashMap<String, Object> getRoleFlowMap() {
        RoleVo vo = RoleFlowHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("RoleFlow");
        map.put("iRoleId", vo.getiRoleId());
        map.put("vRoleName", vo.getvRoleName());
        map.put("vRoleType", vo.getvRoleType());
        map.put("vRoleSex", vo.getvRoleSex());
        map.put("vRoleLevel", vo.getvRoleLevel());
        map.put("VPERATIONTYPE", vo.getVPERATIONTYPE());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    /**
     * An event the SDK raises itself goes out as LD_YFSDK_CustomEvent, any other as CustomEvent.
     */
    public static LinkedHashMap<String, Object> getCustomEventFlowMap() {
        CustomEventVo vo = CustomEventFlowHandler.getValue();
        // The method column is chosen by the value object: isSDK true gives LD_YFSDK_CustomEvent,
        // otherwise CustomEvent, while the fields after it are the same in both cases.
        LinkedHashMap<String, Object> map = getCommonMap(vo.isSDK() ? "LD_YFSDK_CustomEvent" : "CustomEvent");
        map.put("EventId", vo.getEventId());
        map.put("EventParam", vo.getEventParam());
        map.put("EventParamValue", vo.getEventParamValue());
        map.put("extStr1", vo.getExtStr1());
        return map;
    }

    public static LinkedHashMap<String, Object> getLoadingCompletedMap() {
        LinkedHashMap<String, Object> map = getCommonMap("LoadingCompleted");
        // The handler keeps the loading time as a bare value rather than a value object, and it is
        // put into the record as stored.
        map.put("LoadingTime", LoadingCompletedHandler.getValue());
        return map;
    }

    public static LinkedHashMap<String, Object> getEnterCompletedFlowMap() {
        RequestVo vo = EnterCompletedFlowHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("EnterCompletedFlow");
        map.put("GameSvrId", vo.getGameSvrId());
        map.put("ZoneId", vo.getZoneId());
        map.put("roleId", vo.getRoleId());
        map.put("Level", vo.getLevel());
        map.put("vGameUsersid", vo.getvGameUsersid());
        return map;
    }

    public static LinkedHashMap<String, Object> getLevelTaskFlowMap() {
        LevelTaskVo vo = LevelTaskFlowHandler.getValue();
        LinkedHashMap<String, Object> map = getCommonMap("LevelTaskFlow");
        map.put("LevelId", vo.getLevelId());
        map.put("Status", vo.getStatus());
        // The duration was computed when LevelTaskFlowHandler.setValue ran, not here. A start
        // stored at 1000 ms followed by an end at 4500 ms gives 3500, while a start record, or an
        // end with no start, gives 0.
        map.put("Duration", LevelTaskFlowHandler.getDuration());
        return map;
    }

    /**
     * Times are in seconds: startTime and currentTime by the wall clock, bootTimeLong and
     * terminalTimeLong since the session began.
     */
    public static LinkedHashMap<String, Object> getHeartBeatReportMap(OnlineTimeSessionBean bean) {
        // Unlike the other builders, this one takes its values from the bean passed in rather than
        // from a static handler, so a heartbeat thread can assemble one without touching event
        // state.
        LinkedHashMap<String, Object> map = getCommonMap("HeartBeat");
        map.put("sessionId", bean.sessionId);
        map.put("heartbeatType", bean.heartbeatType);
        map.put("startTime", bean.startTime);
        map.put("currentTime", bean.currentTime);
        map.put("bootTimeLong", bean.bootTimeLong);
        map.put("terminalTimeLong", bean.terminalTimeLong);
        map.put("intervalTime", bean.getIntervalTime());
        return map;
    }
}
