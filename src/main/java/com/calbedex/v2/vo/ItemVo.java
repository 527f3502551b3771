package com.calbedex.v2.vo;

/**
 * Payload for one item change handed to CalbeDexV2API.ItemFlow. Field names match the keys that
 * HashMap2BeanObject and Uri2BeanObject fill by reflection.
 */
public class ItemVo {

	private int iGoodsType;	//道具类型
	private int iGoodsId;	//道具id
	private int AfterCount;	//变动后的数量
	private int Count;	//变动数量
	private int Reason;	//变动原因
	private int SubReason;	//子原因
	private int AddOrReduce;	//增加或减少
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

	public int getAfterCount() {
		return AfterCount;
	}

	public void setAfterCount(int AfterCount) {
		this.AfterCount = AfterCount;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int Count) {
		this.Count = Count;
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

	public int getAddOrReduce() {
		return AddOrReduce;
	}

	public void setAddOrReduce(int AddOrReduce) {
		this.AddOrReduce = AddOrReduce;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
