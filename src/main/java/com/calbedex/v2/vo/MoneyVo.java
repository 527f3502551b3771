package com.calbedex.v2.vo;

/**
 * Payload for one currency change handed to CalbeDexV2API.MoneyFlow. Field names match the keys that
 * HashMap2BeanObject and Uri2BeanObject fill by reflection.
 */
public class MoneyVo {

	private int AddOrReduce;	//增加或减少
	private int AfterMoney;	//变动后的数量
	private int iMoney;	//变动数量
	private int iMoneyType;	//货币类型
	private int Reason;	//变动原因
	private int SubReason;	//子原因
	private int Level;	//玩家等级
	private String extStr1;	//扩展字段

	public int getAddOrReduce() {
		return AddOrReduce;
	}

	public void setAddOrReduce(int AddOrReduce) {
		this.AddOrReduce = AddOrReduce;
	}

	public int getAfterMoney() {
		return AfterMoney;
	}

	public void setAfterMoney(int AfterMoney) {
		this.AfterMoney = AfterMoney;
	}

	public int getiMoney() {
		return iMoney;
	}

	public void setiMoney(int iMoney) {
		this.iMoney = iMoney;
	}

	public int getiMoneyType() {
		return iMoneyType;
	}

	public void setiMoneyType(int iMoneyType) {
		this.iMoneyType = iMoneyType;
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

	public int getLevel() {
		return Level;
	}

	public void setLevel(int Level) {
		this.Level = Level;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
