package com.calbedex.v2.vo;

/**
 * Payload for one social action handed to CalbeDexV2API.SnsFlow. Field names match the keys that
 * HashMap2BeanObject and Uri2BeanObject fill by reflection.
 */
public class SnsVo {

	private int RecNum;	//接收人数
	private int Count;	//数量
	private int SNSType;	//社交类型
	private int SNSSubType;	//社交子类型
	private String extStr1;	//扩展字段

	public int getRecNum() {
		return RecNum;
	}

	public void setRecNum(int RecNum) {
		this.RecNum = RecNum;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int Count) {
		this.Count = Count;
	}

	public int getSNSType() {
		return SNSType;
	}

	public void setSNSType(int SNSType) {
		this.SNSType = SNSType;
	}

	public int getSNSSubType() {
		return SNSSubType;
	}

	public void setSNSSubType(int SNSSubType) {
		this.SNSSubType = SNSSubType;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
