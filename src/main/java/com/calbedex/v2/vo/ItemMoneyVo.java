package com.calbedex.v2.vo;

/**
 * Payload for one item purchase handed to CalbeDexV2API.ItemMoneyFlow. Field names match the keys that
 * HashMap2BeanObject and Uri2BeanObject fill by reflection.
 */
public class ItemMoneyVo {

	private int iGoodsType;	//道具类型
	private int iGoodsId;	//道具id
	private int Count;	//购买数量
	private int iMoney;	//花费
	private int Level;	//玩家等级
	private int iMoneyType;	//货币类型
	private String extStr1;	//扩展字段

	public int getiGoodsType() {
		return iGoodsType;
	}

	public void setiGoodsType(int iGoodsType) {
		this.iGoodsType = iGoodsType;
	}

	public int getiGoodsId() {
		return iGoodsId;
	}

	public void setiGoodsId(int iGoodsId) {
		this.iGoodsId = iGoodsId;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int Count) {
		this.Count = Count;
	}

	public int getiMoney() {
		return iMoney;
	}

	public void setiMoney(int iMoney) {
		this.iMoney = iMoney;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int Level) {
		this.Level = Level;
	}

	public int getiMoneyType() {
		return iMoneyType;
	}

	public void setiMoneyType(int iMoneyType) {
		this.iMoneyType = iMoneyType;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
