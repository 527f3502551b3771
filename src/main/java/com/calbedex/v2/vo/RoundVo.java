package com.calbedex.v2.vo;

/**
 * Payload for one finished round handed to CalbeDexV2API.RoundFlow. Field names match the keys that
 * HashMap2BeanObject and Uri2BeanObject fill by reflection.
 */
public class RoundVo {

	private int BattleID;	//对局id
	private int BattleType;	//对局类型
	private int RoundScore;	//得分
	private int RoundTime;	//对局时长
	private int Result;	//结果
	private int Rank;	//排名
	private int Gold;	//金钱
	private String extStr1;	//扩展字段

	public int getBattleID() {
		return BattleID;
	}

	public void setBattleID(int BattleID) {
		this.BattleID = BattleID;
	}

	public int getBattleType() {
		return BattleType;
	}

	public void setBattleType(int BattleType) {
		this.BattleType = BattleType;
	}

	public int getRoundScore() {
		return RoundScore;
	}

	public void setRoundScore(int RoundScore) {
		this.RoundScore = RoundScore;
	}

	public int getRoundTime() {
		return RoundTime;
	}

	public void setRoundTime(int RoundTime) {
		this.RoundTime = RoundTime;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int Result) {
		this.Result = Result;
	}

	public int getRank() {
		return Rank;
	}

	public void setRank(int Rank) {
		this.Rank = Rank;
	}

	public int getGold() {
		return Gold;
	}

	public void setGold(int Gold) {
		this.Gold = Gold;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
