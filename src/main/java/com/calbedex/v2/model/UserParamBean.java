/*
 * Holds per-user log parameters, such as the role, online time, user property, several user ids
 * and the friend count. The accessors store and return fields unchanged, except getPlatformUserId,
 * which turns null or empty into "".
 */
package com.calbedex.v2.model;

import android.text.TextUtils;

public class UserParamBean implements Cloneable {
    /** 玩家角色标识id*/
    private String roleId;

    /** 在线时长 */
    private Long onlineTime;

    /** 用户属性*/
    private String userProperty;

    /** 平台用户id，为空时返回空串*/
    private String vPlatformUserId;

    public String getvUsersid() {
        return vUsersid;
    }

    public void setvUsersid(String vUsersid) {
        this.vUsersid = vUsersid;
    }

    /** 内部usersid */
    private String  vUsersid;

    /** 游戏用户id*/
    public String getvGameUsersid() {
        return vGameUsersid;
    }

    public void setvGameUsersid(String vGameUsersid) {
        this.vGameUsersid = vGameUsersid;
    }

    private String  vGameUsersid;

    /**　游戏好友数量*/
    private int playerFriendsNum;


    public int getPlayerFriendsNum() {
		return playerFriendsNum;
	}

    public void setPlayerFriendsNum(int playerFriendsNum) {
		this.playerFriendsNum = playerFriendsNum;
    }

    public String getRoleId() {
    	return roleId;
    }

    public void setRoleId(String roleId) {
    	this.roleId = roleId;
    }

    /**
     * onlineTime is a boxed Long that stays null until set, so unboxing the result to long without
     * a check throws NullPointerException.
     */
    public Long getOnlineTime() {
		return onlineTime;
    }

    public void setOnlineTime(Long onlineTime) {
		this.onlineTime = onlineTime;
    }

    public String getUserProperty() {
		return userProperty;
    }

    public void setUserProperty(String userProperty) {
		this.userProperty = userProperty;
    }

    public String getPlatformUserId() {
        // TextUtils.isEmpty is true for both null and "", so this getter never returns null, and
        // the field itself is left unchanged.
        if(TextUtils.isEmpty(vPlatformUserId)){
            return "";
        }
        return vPlatformUserId;
    }

    public void setvPlatformUserId(String platformUserId) {
        this.vPlatformUserId = platformUserId;
    }

    public UserParamBean() {

	}

    @Override
    public UserParamBean clone() {
    	UserParamBean o = null;
        try {
            // All fields are Strings, a Long or an int, so the clone shares no mutable state with
            // the original.
            o = (UserParamBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
