package com.w3i.advertiser;

import com.w3i.common.JsonRequestConstants;
import com.w3i.common.UDIDs;

/**
 * Builds the parts every request body shares from the Device it is given.
 */
public class JsonRequestManager
{
	private final Device device;

	public JsonRequestManager(Device device)
	{
		this.device = device;
	}

	/**
	 * The device's identifiers as UDIDs entries, each under its type code; identifiers the device
	 * lacks are left out.
	 */
	public UDIDs generateUdidJsonCollection()
	{
		UDIDs udids = new UDIDs();
		udids.addUDID(JsonRequestConstants.UDIDs.DEVICE_ID, device.getAndroidDeviceID());
		udids.addUDID(JsonRequestConstants.UDIDs.ANDROID_ID, device.getAndroidID());
		udids.addUDID(JsonRequestConstants.UDIDs.SERIAL_NUMBER, device.getAndroidSerialNumber());
		udids.addUDID(JsonRequestConstants.UDIDs.WLAN_MAC, device.getWlanMacAddress());
		udids.addUDID(JsonRequestConstants.UDIDs.W3I_DEVICE_ID, device.getW3iDeviceId());
		return udids;
	}
}
