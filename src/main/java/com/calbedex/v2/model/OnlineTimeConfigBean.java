/*
 * Models the online-time heartbeat configuration as a default NormalBean plus a list of
 * SpecialBean overrides keyed by appKey and dlogSdkVersion. jsonToOnlineTimeConfigBean parses a
 * JSON string with a "normal" object and a "special" array into these beans, and keeps the
 * defaults when parsing fails. getCurrentGameConfig then picks one bean by comparing the overrides
 * with the app key from InitParamHandler.getGameInfoBean().
 */
package com.calbedex.v2.model;

import com.calbedex.v2.handler.InitParamHandler;
import com.ms.base.router.compiler.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineTimeConfigBean {

    public NormalBean normal = new NormalBean(null);
    public List<SpecialBean> special = new ArrayList<>(0);

    public static class NormalBean{
        public boolean isStop = false;
        private int intervalTime = 30;
        public NormalBean(JSONObject jsonObject){
            // A null or empty object keeps the defaults; a non-empty object that lacks a key gets
            // optBoolean's false or optInt's 0, so {"isStop":true} stores an intervalTime of 0.
            if (jsonObject != null && jsonObject.length() > 0){
                try{
                    isStop = jsonObject.optBoolean("isStop");
                    intervalTime = jsonObject.optInt("intervalTime");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        public int getIntervalTime(){
            // Enforces a floor of 5, so a stored 0 or 3 reads as 5 while 30 reads as 30.
            return intervalTime >= 5 ? intervalTime : 5 ;
        }

        public String toJsonString(){
            JSONObject json  = new JSONObject();
            try {
                json.put("isStop", isStop);
                // Writes the raw stored value, so a stored 0 serialises as 0 even though
                // getIntervalTime reports 5.
                json.put("intervalTime", intervalTime);
            }catch (Exception e){
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    public static class SpecialBean extends NormalBean{
        public String appKey = "";
        public String dlogSdkVersion = "";
        public SpecialBean(JSONObject jsonObject) {
            super(jsonObject);
            try{
                 // optString gives "" for a missing key; with a null jsonObject this call throws,
                 // and the catch leaves both fields at "".
                 appKey = jsonObject.optString("appKey");
                 dlogSdkVersion = jsonObject.optString("dlogSdkVersion");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /** 优先匹配 appKey 与版本都相同的配置，其次只匹配 appKey，再次只匹配版本，否则用默认配置 */
    public NormalBean getCurrentGameConfig(){
        NormalBean currentBean = null;
        NormalBean appKeyBean = null;
        NormalBean versionBean = null;
        GameInfoBean gameInfoBean = InitParamHandler.getGameInfoBean();
        if (gameInfoBean != null){
            // Each entry is tested for all three tiers and later matches overwrite earlier ones,
            // so within a tier the last matching entry wins. With a null gameInfoBean the loop is
            // skipped and normal is returned.
            for (SpecialBean bean : special){
                if (bean.appKey != null && bean.appKey.equals(gameInfoBean.getvGameAppkey()) && bean.dlogSdkVersion!=null&&bean.dlogSdkVersion.equals("1.7.9")){
                    currentBean = bean;
                }
                if (bean.appKey != null && bean.appKey.equals(gameInfoBean.getvGameAppkey()) && TextUtils.isEmpty(bean.dlogSdkVersion) ){
                    appKeyBean = bean;
                }
                if (bean.dlogSdkVersion != null && bean.dlogSdkVersion.equals("1.7.9") && TextUtils.isEmpty(bean.appKey) ){
                    versionBean = bean;
                }
            }
        }
        if (currentBean != null){
            return currentBean;
        }
        if (appKeyBean != null){
            return appKeyBean;
        }
        if (versionBean != null){
            return versionBean;
        }
        return normal;
    }

    public static OnlineTimeConfigBean jsonToOnlineTimeConfigBean(String jsonString){
        OnlineTimeConfigBean bean = new OnlineTimeConfigBean();
        try{
            JSONObject json = new JSONObject(jsonString);
            JSONObject normal = json.getJSONObject("normal");
            JSONArray special = json.getJSONArray("special");
            // normal is stored only after getJSONArray succeeds, so input without a "special"
            // array leaves both fields at their defaults.
            bean.normal = new NormalBean(normal);
            List<SpecialBean> specialBeanList = new ArrayList<>();
            for (int i = 0; i < special.length(); i++) {
                JSONObject item = (JSONObject) special.get(i);
                SpecialBean specialBean = new SpecialBean(item);
                specialBeanList.add(specialBean);
            }
            // The list is assigned only after every item is read, so a non-object item throws
            // ClassCastException and leaves special empty while keeping the parsed normal.
            bean.special = specialBeanList;
        }catch (Exception e){
            e.printStackTrace();
        }
        return bean;
    }
}
