/*
 * Holds device and environment details for log events, covering hardware, telephony, screen,
 * network and locale values. Each setter stores its argument unchanged and each getter returns it,
 * with no defaults, trimming or validation. clone returns a field-by-field copy.
 */
package com.calbedex.v2.model;

public class TerminalBean implements Cloneable {

	/** Android 系统ID */
	private String androidSystemID;
	/** IMEI */
	private String imei;
	/** IMSI */
	private String imsi;
	/** MAC */
	private String macAddress;
	/** 网络运营商的名字 */
	private String telecomOper;
	/** OpenGl 版本号 */
	private String openglVersion;
	/** OpenGl 渲染器 */
	private String openglRender;
	/** 内存信息 */
	private String memory;
	/** CPU 信息 hardware*/
	private String cpuHardware;

	/** 品牌 */
	private String brand;

	/** 屏幕高度 */
	private String screenHight;
	/** 屏幕宽度 */
	private String screenWidth;
	/**
	 * Kept as a String like the screen sizes, so whatever format the caller passes in is stored
	 * and returned as is.
	 */
	private String density;

    private String systemSoftware;//操作系统

    private String systemHardware;//硬件信息

    private String network;

    private String signMd5;

    private String idfa;

    /**
     * The only primitive field, so an unset platID reads as 0 rather than null, and an unset value
     * cannot be told apart from an explicit 0.
     */
    private int platID;

    /**
     * A separate field from androidSystemID, imei and macAddress; each of these is set through its
     * own setter, and none is derived from another in this class.
     */
    private String deviceId;
	//系统语言
	private String sysLang;

	private String ownerName;

	//ssid
	private String ssid;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getSignMd5() {
		return signMd5;
	}

	public void setSignMd5(String signMd5) {
		this.signMd5 = signMd5;
	}

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public int getPlatID() {
		return platID;
	}

	public void setPlatID(int platID) {
		this.platID = platID;
	}

    /**获取设备id*/
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**获取系统语言*/
    public String getSysLang() {
		return sysLang;
    }

    public void setSysLang(String sysLang) {
		this.sysLang = sysLang;
    }

    public String getBrand() {
		return brand;
    }

    public void setBrand(String brand) {
		this.brand = brand;
    }

    /**
     * The setters for the remaining fields are grouped here and their getters further down; a
     * value set here reads back unchanged through the getter for the same field.
     */
    public void setSystemSoftware(String systemSoftware) {
		this.systemSoftware = systemSoftware;
	}
	public void setSystemHardware(String systemHardware) {
		this.systemHardware = systemHardware;
	}
	
	public void setTelecomOper(String telecomOper) {
		this.telecomOper = telecomOper;
	}
	
	public void setNetwork(String network) {
		this.network = network;
	}
	
	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}
	
	public void setScreenHight(String screenHight) {
		this.screenHight = screenHight;
	}
	
	public void setDensity(String density) {
		this.density = density;
	}
	
	public void setCpuHardware(String cpuHardware) {
		this.cpuHardware = cpuHardware;
	}
	
	public void setMemory(String memory) {
		this.memory = memory;
	}
	
	public void setOpenglRender(String openglRender) {
		this.openglRender = openglRender;
	}
	
	public void setOpenglVersion(String openglVersion) {
		this.openglVersion = openglVersion;
	}
	
	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public void setAndroidSystemID(String androidSystemID) {
		this.androidSystemID = androidSystemID;
	}
	

	public String getSystemSoftware() {
		return systemSoftware;
	}

	public String getSystemHardware() {
		return systemHardware;
	}
	
	public String getTelecomOper() {
		return telecomOper;
	}

	public String getNetwork() {
		return network;
	}

	public String getScreenWidth() {
		return screenWidth;
	}

	public String getScreenHight() {
		return screenHight;
	}

	public String getDensity() {
		return density;
	}
	
	public String getCpuHardware() {
		return cpuHardware;
	}
	
	public String getMemory() {
		return memory;
	}

	public String getOpenglRender() {
		return openglRender;
	}

	public String getOpenglVersion() {
		return openglVersion;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getAndroidSystemID() {
		return androidSystemID;
	}

	@Override
	public TerminalBean clone() {
		TerminalBean o = null;
		try {
			// Every field is a String or an int, so the copy shares no mutable state and a setter
			// on the clone leaves the original unchanged. Because the class implements Cloneable,
			// super.clone does not throw here, so o is not left null.
			o = (TerminalBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

}
