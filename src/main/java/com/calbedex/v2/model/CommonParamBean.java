/*
 * Holds the common parameters attached to a log event, such as session and user identifiers, login
 * type, event method and time, request IP, SDK version, sequence and a map of task start times
 * keyed by level or task id. Most accessors store and return values unchanged, but getMethod and
 * getDtEventTime substitute fixed defaults when the field is null or empty. clone returns a
 * field-by-field copy of the bean.
 */
package com.calbedex.v2.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共参数的javabean
 */
public class CommonParamBean implements Cloneable {
    /** 会话id */
    private String sessionId;

    /** 平台标志 */
    private int GuestFlag;
    /** 游戏方渠道用户id */
    private String ChannelOpenId;

    /** 扩展字段 */
    private String InnerExtProps;

    /** 登录类型 */
    private String LoginType;

    /** 事件方法，为空时默认 CustomEvent */
    private String method;

    /** 事件时间 格式yyyy-MM-dd HH:mm:ss，为空时返回全零时间 */
    private String dtEventTime;

    /** 会话开始时间 */
    private Long mSessionStartTime;

    /** 客户端上报日志的IP */
    private String requestIP;

    /** 扩展字段 */
    private String extStr1;

    /** dlog自己的版本号*/
    private String DlogSdkVersion;

    /** 序列号 */
    private String Sequence;

    /** 关卡任务相关:关卡或任务id 对应的开始时间 */
    private Map<String,Long> mTaskTimeMap = new HashMap<>();

    public String getSessionId() {
    	return sessionId;
    }

    public void setSessionId(String sessionId) {
    	this.sessionId = sessionId;
	}

    public int getGuestFlag() {
        return GuestFlag;
    }

    public void setGuestFlag(int guestFlag) {
        GuestFlag = guestFlag;
    }

    public String getChannelOpenId() {
        return ChannelOpenId;
    }

    public void setChannelOpenId(String channelOpenId) {
        ChannelOpenId = channelOpenId;
    }

    public String getInnerExtProps() {
    	return InnerExtProps;
	}

    public void setInnerExtProps(String innerExtProps) {
    	InnerExtProps = innerExtProps;
	}

    public String getLoginType() {
        return LoginType;
    }

    public void setLoginType(String loginType) {
        LoginType = loginType;
    }

    public String getMethod() {
        // The default is written into the field as well as returned, so after one call on an unset
        // bean the field holds "CustomEvent", and later reads and clones see that value.
        if(method==null||method.length()==0){
            method = "CustomEvent";
        }
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getDtEventTime() {
        // TextUtils.isEmpty is true for both null and "", so either case yields the all-zero
        // placeholder; unlike getMethod, the field itself stays unset.
        if (TextUtils.isEmpty(dtEventTime)){
            return "0000-00-00 00:00:00";
        }else{
            return dtEventTime;
        }
    }

    public void setDtEventTime(String dtEventTime) {
        this.dtEventTime = dtEventTime;
    }

    public Long getmSessionStartTime() {
        return mSessionStartTime;
    }

    public void setmSessionStartTime(Long mSessionStartTime) {
        this.mSessionStartTime = mSessionStartTime;
    }

    public String getRequestIP() {
        return requestIP;
    }

    public void setRequestIP(String requestIP) {
        this.requestIP = requestIP;
    }

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}

    public String getDlogSdkVersion() {
        return DlogSdkVersion;
    }

    public void setDlogSdkVersion(String dlogSdkVersion) {
        DlogSdkVersion = dlogSdkVersion;
    }

    public String getSequence() {
        return Sequence;
    }

    public void setSequence(String sequence) {
        Sequence = sequence;
    }

    public void putTaskTime(String levelId,long lastTime) {
        // lastTime is boxed into a Long, and putting the same levelId again replaces the earlier
        // start time.
        mTaskTimeMap.put(levelId,lastTime);
    }

    public Long getTaskTime(String levelId) {
        // Returns null when levelId was never put or has been removed, so a caller that unboxes
        // the result to long must check for null first.
        return mTaskTimeMap.get(levelId);
    }

    public void delTaskTime(String levelId,long time) {
	    mTaskTimeMap.remove(levelId);
    }

    @Override
    public CommonParamBean clone() {
        CommonParamBean o = null;
        try {
            // Object.clone copies field references, so the clone and the original share one
            // mTaskTimeMap, and putTaskTime or delTaskTime on either changes what both see.
            o = (CommonParamBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
