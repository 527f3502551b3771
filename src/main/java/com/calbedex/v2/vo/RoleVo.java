package com.calbedex.v2.vo;

/**
 * Payload for one role change handed to CalbeDexV2API.RoleFlow. Field names match the keys that
 * HashMap2BeanObject and Uri2BeanObject fill by reflection.
 */
public class RoleVo {

	private String iRoleId;	//角色id
	private String vRoleName;	//角色名
	private int vRoleType;	//角色类型
	private String vRoleSex;	//角色性别
	private int vRoleLevel;	//角色等级
	private int VPERATIONTYPE;	//操作类型
	private String extStr1;	//扩展字段

	public String getiRoleId() {
		return iRoleId;
	}

	public void setiRoleId(String iRoleId) {
		this.iRoleId = iRoleId;
	}

	public String getvRoleName() {
		return vRoleName;
	}

	public void setvRoleName(String vRoleName) {
		this.vRoleName = vRoleName;
	}

	public int getvRoleType() {
		return vRoleType;
	}

	public void setvRoleType(int vRoleType) {
		this.vRoleType = vRoleType;
	}

	public String getvRoleSex() {
		return vRoleSex;
	}

	public void setvRoleSex(String vRoleSex) {
		this.vRoleSex = vRoleSex;
	}

	public int getvRoleLevel() {
		return vRoleLevel;
	}

	public void setvRoleLevel(int vRoleLevel) {
		this.vRoleLevel = vRoleLevel;
	}

	public int getVPERATIONTYPE() {
		return VPERATIONTYPE;
	}

	public void setVPERATIONTYPE(int VPERATIONTYPE) {
		this.VPERATIONTYPE = VPERATIONTYPE;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
