/*
 * Holds the game's identity for logging, such as build, server, app id and key, channel, package
 * name, client version, zone, role level, uid and bandFlag. Each accessor stores or returns its
 * field unchanged, and clone returns a field-by-field copy.
 */
package com.calbedex.v2.model;

public class GameInfoBean implements Cloneable {

    /** 构建号*/
    private String buildNumber;

    /** 游戏服务器id*/
    private String gameSvrId;

    /** appid*/
    private String vGameId;

    /** appkey*/
    private String vGameAppkey;

    /** 发布渠道ID*/
    private String channelID;

    /** 包名*/
    private String gpkg;

    /** 游戏版本号*/
    private String clientVersion;

    /** 区服id*/
    private String zoneId;

    /** 角色等级*/
    private int level;

    private String uid;

    private String bandFlag;

    public String getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public String getGameSvrId() {
		return gameSvrId;
	}

	public void setGameSvrId(String gameSvrId) {
		this.gameSvrId = gameSvrId;
	}

	public String getvGameId() {
		return vGameId;
	}

	public void setvGameId(String vGameId) {
		this.vGameId = vGameId;
	}

	/**
	 * OnlineTimeConfigBean.getCurrentGameConfig compares this value with each special entry's
	 * appKey, so a null key here matches no appKey-specific entry.
	 */
	public String getvGameAppkey() {
		return vGameAppkey;
	}

	public void setvGameAppkey(String vGameAppkey) {
		this.vGameAppkey = vGameAppkey;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getGpkg() {
		return gpkg;
    }

    public void setGpkg(String gpkg) {
    	this.gpkg = gpkg;
    }

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public int getLevel() {
    	return level;
    }

    public void setLevel(int level) {
    	this.level = level;
    }

    public String getUid() {
    	return uid;
    }

    public void setUid(String uid) {
    	this.uid = uid;
    }

    public String getBandFlag() {
		return bandFlag;
	}

	public void setBandFlag(String bandFlag) {
		this.bandFlag = bandFlag;
	}

	/**
	 * All String fields start as null and level starts at 0 until the setters run.
	 */
	public GameInfoBean() {

    }

    @Override
    public GameInfoBean clone() {
    	GameInfoBean o = null;
        try {
            // Every field is a String or an int, so the copy shares no mutable state, and setters
            // on the clone leave the original unchanged.
            o = (GameInfoBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
