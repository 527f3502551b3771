/*
 * Forwards game analytics events to CalbeDexV2API and, for some reports, to EventUtils or
 * AppLogNewUtils as well. Init must run first: it initialises CalbeDexV2API with the fixed IDs and
 * the device ID from PhoneManager, stores the context that login and logout pass to session start
 * and finish, and records the start time that LoadingComplete measures from. Each Report method
 * copies its arguments into a value object for the matching API call. _isDebug only gates the
 * Log.i lines of the custom, item and item-money reports.
 */
package com.bramenix.bridge;

import android.content.Context;
import android.util.Log;

import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RequestVo;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for IDS logging library.
 */
public class IDSEventLogManager {
  private static final String TAG = "IDSEventLogManager";
  private static final String APP_ID = "YOUR_APP_ID";
  private static final String APP_KEY = "YOUR_APP_KEY";
  private static final String CHANNEL_ID = "TAPS0N00202";

  /**
   * Eager singleton. Init must run first so CalbeDexV2API is initialised and mContext is set for
   * sessions.
   */
  private static IDSEventLogManager instance = new IDSEventLogManager();

  public static IDSEventLogManager GetInstance() {
    return instance;
  }

  private Context mContext;

  private boolean _isDebug = false;
  private Date _timer;

  public void Init(Context context, boolean isDebug) {
    _timer = new Date();
    _isDebug = isDebug;
    this.mContext = context;
    // The device ID is fetched from PhoneManager here and fetched again on each login or logout.
    CalbeDexV2API.initApi(context, APP_ID, APP_KEY, CHANNEL_ID, PhoneManager.GetInstance().GetDeviceID(), "3.2");
  }

  /**
   * The player ID is written to both roleId and vUsersid and the device ID to vOpenId; the session
   * is started after the login record is sent.
   */
  public void ReportLogin(String playerid, int level) {
    RequestVo entity = new RequestVo();
    entity.setLevel(level);
    entity.setRoleId(playerid);
    entity.setvUsersid(playerid);
    entity.setvOpenId(PhoneManager.GetInstance().GetDeviceID());
    CalbeDexV2API.PlayerLogin(entity);
    CalbeDexV2API.startSession(mContext);
    Log.d(TAG, "pid:" + playerid + " level" + level);
  }

  /**
   * Mirrors ReportLogin, sending the logout record before finishing the session on the same stored
   * context.
   */
  public void ReportLogout(String playerid, int level) {
    RequestVo entity = new RequestVo();
    entity.setLevel(level);
    entity.setRoleId(playerid);
    entity.setvUsersid(playerid);
    entity.setvOpenId(PhoneManager.GetInstance().GetDeviceID());
    CalbeDexV2API.PlayerLogout(entity);
    CalbeDexV2API.finishSession(mContext);
    Log.d(TAG, "logout pid:" + playerid + " level" + level);
  }

  /**
   * Goes only to EventUtils; CalbeDexV2API gets no register event.
   */
  public void ReportRegister(String method, boolean isSuccess) {
    EventUtils.setRegister(method, isSuccess);
  }

  /**
   * Each event goes to two sinks. AppLogNewUtils receives only the value under key eventParam,
   * without the parameter name, while CalbeDexV2 receives all four fields. If the JSON put fails,
   * the event is still sent without that key.
   */
  public void ReportCustomEvent(String EventId, String EventParam, String EventParamValue, String extStr) {
    JSONObject uploadParam = new JSONObject();
    try {
      uploadParam.put("eventParam", EventParamValue);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLogNewUtils.onEventV3(EventId, uploadParam);
    CustomEventVo entity = new CustomEventVo();
    entity.setEventId(EventId);
    entity.setEventParam(EventParam);
    entity.setEventParamValue(EventParamValue);
    entity.setExtStr1(extStr);
    CalbeDexV2API.CustomEventFlow(entity);
    if (_isDebug) {
      Log.i(TAG, "CustomEvent => " + "EvendId: " + EventId + ", EventParam: " + EventParam + ", EventParamValue: " + EventParamValue + ", extStr: " + extStr);
    }
  }

  /**
   * Sent to CalbeDexV2API only, with no debug log.
   */
  public void ReportMoneyFlow(int addOrReduce, int reason, int iMoney, int iMoneyType, int level) {
    MoneyVo entity = new MoneyVo();
    entity.setAddOrReduce(addOrReduce);
    entity.setReason(reason);
    entity.setiMoney(iMoney);
    entity.setiMoneyType(iMoneyType);
    entity.setLevel(level);
    CalbeDexV2API.MoneyFlow(entity);
  }

  public void ReportItemFlow(int addOrReduce, int reason, int iGoodsId, int count, int iGoodsIdType) {
    ItemVo entity = new ItemVo();
    entity.setiGoodsType(iGoodsIdType);
    entity.setiGoodsId(iGoodsId);
    entity.setCount(count);
    entity.setReason(reason);
    entity.setAddOrReduce(addOrReduce);
    CalbeDexV2API.ItemFlow(entity);
    if (_isDebug) {
      Log.i(TAG, "ItemFlow => " + "AddOrReduce: " + addOrReduce + ", Reason: " + reason + ", iGoodsId: " + iGoodsId + ", Count: " + count + ", iGoodsIdType: " + iGoodsIdType);
    }
  }

  /**
   * Goes only to EventUtils, not to CalbeDexV2API.
   */
  public void ReportUpgradeLevel(int levelUpgrade) {
    EventUtils.setUpdateLevel(levelUpgrade);
  }

  public void ReportItemMoneyFlow(int iGoodsId, int Count, int iGoodsIdType, int iMoney, int iMoneyType, int level) {
    // The purchase is always reported as successful under the type "buyitem", with the goods ID
    // and currency type converted to strings and the content name and currency passed as null.
    EventUtils.setPurchase("buyitem", null, Integer.toString(iGoodsId), Count, null, Integer.toString(iMoneyType), true, iMoney);
    ItemMoneyVo entity = new ItemMoneyVo();
    entity.setiGoodsType(iGoodsIdType);
    entity.setiGoodsId(iGoodsId);
    entity.setCount(Count);
    entity.setiMoney(iMoney);
    entity.setLevel(level);
    entity.setiMoneyType(iMoneyType);
    CalbeDexV2API.ItemMoneyFlow(entity);
    if (_isDebug) {
      Log.i(TAG, "ItemFlow => " + "iGoodsId: " + iGoodsId + ", Count: " + Count + ", iGoodsIdType: " + iGoodsIdType + ", iMoney: " + iMoney + ", iMoneyType: " + iMoneyType + ", Level: " + level);
    }
  }

  /**
   * Reports the milliseconds since Init.
   */
  public void LoadingComplete() {
    // For example, a call 2500 ms after Init sends 2500; the long difference is cast to int before
    // sending.
    CalbeDexV2API.LoadingCompleted((int) (new Date().getTime() - _timer.getTime()));
  }

}
