/*
 * Mutable holder for player login and logout data handed to CalbeDexV2API.PlayerLogin and
 * PlayerLogout. Each private field has a plain getter and setter with no validation or copying, so
 * any value, null included, is stored as given. GuestFlag is the only field with an explicit
 * initial value; the other ints start at 0 and the strings at null until set. The login and logout
 * reports set only Level, roleId, vUsersid and vOpenId, so the remaining fields reach the API
 * unset.
 */
package com.calbedex.v2.vo;

public class RequestVo {

	private String userProperty;// json字符串

	private String bandFlag;// 绑定标
	/**
	 * An int rather than a boolean; 0 is its starting value and setGuestFlag stores any int
	 * unchecked.
	 */
	private int GuestFlag = 0;// 游客标记

	private String LoginType;// 玩家登陆方式

	private String ChannelOpenId;// 客户自定义的渠道id

	private String InnerExtProps;

	private String roleId;// 用户账号

	private String GameSvrId;// 游戏服务器ID

	private String vUsersid;// uid

	private String vPlatformUserId;
	private String ZoneId;
	private String OnlineTime;
	/**
	 * Filled from the level argument of the login and logout reports.
	 */
	private int Level;
	private int PlayerFriendsNum;

	private String vGameId;// appid

	/**
	 * Filled with the device ID from PhoneManager by the login and logout reports.
	 */
	private String vOpenId;// 设备标识

	private String vGameUsersid;// 游戏角色id

	private String extStr1;// 扩展字段1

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

	public String getUserProperty() {
		return userProperty;
	}

	public void setUserProperty(String userProperty) {
		this.userProperty = userProperty;
	}

	public String getGameSvrId() {
		return GameSvrId;
	}

	public void setGameSvrId(String gameSvrId) {
		GameSvrId = gameSvrId;
	}

	public String getvUsersid() {
		return vUsersid;
	}

	/**
	 * The login and logout reports store the same player ID here and in roleId.
	 */
	public void setvUsersid(String vUsersid) {
		this.vUsersid = vUsersid;
	}

	public String getvPlatformUserId() {
		return vPlatformUserId;
	}

	public void setvPlatformUserId(String vPlatformUserId) {
		this.vPlatformUserId = vPlatformUserId;
	}

	public String getZoneId() {
		return ZoneId;
	}

	public void setZoneId(String zoneId) {
		ZoneId = zoneId;
	}

	public String getOnlineTime() {
		return OnlineTime;
	}

	public void setOnlineTime(String onlineTime) {
		OnlineTime = onlineTime;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	public int getPlayerFriendsNum() {
		return PlayerFriendsNum;
	}

	public void setPlayerFriendsNum(int playerFriendsNum) {
		PlayerFriendsNum = playerFriendsNum;
	}

	public String getvGameId() {
		return vGameId;
	}

	public void setvGameId(String vGameId) {
		this.vGameId = vGameId;
	}

	public String getvOpenId() {
		return vOpenId;
	}

	public void setvOpenId(String vOpenId) {
		this.vOpenId = vOpenId;
	}

	public String getvGameUsersid() {
		return vGameUsersid;
	}

	public void setvGameUsersid(String vGameUsersid) {
		this.vGameUsersid = vGameUsersid;
	}

	public String getRoleId() {
		return roleId;
	}

	/**
	 * Holds the player ID passed to ReportLogin or ReportLogout.
	 */
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}

	public String getBandFlag() {
		return bandFlag;
	}

	/**
	 * Stores the string as given; no other member reads it.
	 */
	public void setBandFlag(String bandFlag) {
		this.bandFlag = bandFlag;
	}

}
