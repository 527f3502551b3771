package com.calbedex.v2.vo;

/**
 * Payload for one experience change handed to CalbeDexV2API.PlayerExpFlow. Field names match the keys that
 * HashMap2BeanObject and Uri2BeanObject fill by reflection.
 */
public class PlayerExpVo {

	private int ExpChange;	//经验变化
	private int BeforeLevel;	//变化前等级
	private int AfterLevel;	//变化后等级
	private int Time;	//升级所用时间
	private int Reason;	//变化原因
	private int SubReason;	//子原因
	private String extStr1;	//扩展字段

	public int getExpChange() {
		return ExpChange;
	}

	public void setExpChange(int ExpChange) {
		this.ExpChange = ExpChange;
	}

	public int getBeforeLevel() {
		return BeforeLevel;
	}

	public void setBeforeLevel(int BeforeLevel) {
		this.BeforeLevel = BeforeLevel;
	}

	public int getAfterLevel() {
		return AfterLevel;
	}

	public void setAfterLevel(int AfterLevel) {
		this.AfterLevel = AfterLevel;
	}

	public int getTime() {
		return Time;
	}

	public void setTime(int Time) {
		this.Time = Time;
	}

	public int getReason() {
		return Reason;
	}

	public void setReason(int Reason) {
		this.Reason = Reason;
	}

	public int getSubReason() {
		return SubReason;
	}

	public void setSubReason(int SubReason) {
		this.SubReason = SubReason;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
