/*
 * Plain holder of device identifiers and traits, filled through setters. Each of the five
 * identifiers has a getter, and JsonRequestManager reads them into UDIDs. Name, OS version and SDK
 * use can only be set here. The hacked flag is readable both as a boolean and as text.
 */
package com.w3i.advertiser;

/**
 * The device's identifiers and traits as DeviceManager collects them for the request bodies.
 */
public class Device
{
	private String androidDeviceID; /* OpenUDID */
	private String androidID;
	private String androidSerialNumber;
	private String wlanMacAddress;
	private String w3iDeviceId;
	private String deviceName;
	private String osVersion;
	private boolean hacked;
	private boolean usingSdk;

	public String getAndroidDeviceID() {return androidDeviceID;}
	public void setAndroidDeviceID(String androidDeviceID) {this.androidDeviceID = androidDeviceID;}

	public String getAndroidID() {return androidID;}
	public void setAndroidID(String androidID) {this.androidID = androidID;}

	public String getAndroidSerialNumber() {return androidSerialNumber;}
	public void setAndroidSerialNumber(String androidSerialNumber) {this.androidSerialNumber = androidSerialNumber;}

	public String getWlanMacAddress() {return wlanMacAddress;}
	public void setWlanMacAddress(String wlanMacAddress) {this.wlanMacAddress = wlanMacAddress;}

	public String getW3iDeviceId() {return w3iDeviceId;}
	public void setW3iDeviceId(String w3iDeviceId) {this.w3iDeviceId = w3iDeviceId;}

	/**
	 * These three fields have no getters in this class, so nothing shown here reads them back.
	 */
	public void setDeviceName(String deviceName) {this.deviceName = deviceName;}
	public void setOsVersion(String osVersion) {this.osVersion = osVersion;}
	public void setUsingSdk(boolean usingSdk) {this.usingSdk = usingSdk;}

	public boolean isHacked() {return hacked;}
	public void setHacked(boolean hacked) {this.hacked = hacked;}

	/** "true" or "false", as the older request bodies send IsHacked. */
	public String isHackedAsString() {return String.valueOf(hacked);}
}
