package com.calbedex.v2.vo;

/**
 * Payload for one custom event handed to CalbeDexV2API.CustomEventFlow. The fields are public, so
 * setting them directly does the same as the setters.
 */
public class CustomEventVo {
	public String EventId;	//事件Id
	public String EventParam;	//参数名
	public String EventParamValue;	//参数值
	public String extStr1;	//扩展字段
	public boolean isSDK;
	
	public boolean isSDK() {
		return isSDK;
	}
	public void setSDK(boolean isSDK) {
		this.isSDK = isSDK;
	}
	public String getExtStr1() {
		return extStr1;
	}
	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
	public String getEventId() {
		return EventId;
	}
	public void setEventId(String eventId) {
		EventId = eventId;
	}
	public String getEventParam() {
		return EventParam;
	}
	public void setEventParam(String eventParam) {
		EventParam = eventParam;
	}
	public String getEventParamValue() {
		return EventParamValue;
	}
	public void setEventParamValue(String eventParamValue) {
		EventParamValue = eventParamValue;
	}
}
