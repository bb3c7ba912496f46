/*
 * Gson-serialized body of an ActionTaken request: the device's UDIDs, the action id and the
 * IsHacked text under their JSON keys; setUdids refuses null.
 */
package com.w3i.advertiser;

import com.google.gson.annotations.SerializedName;
import com.w3i.common.UDIDs;

public class ActionTakenRequestData
{
	@SerializedName("UDIDs")
	private UDIDs udids;

	@SerializedName("ActionId")
	private Integer actionId;

	@SerializedName("IsHacked")
	private String isHacked;

	public void setUdids(UDIDs udids)
	{
		if(udids == null) throw new NullPointerException("UDIDs must not be null");
		this.udids = udids;
	}

	public void setActionId(int actionId)
	{
		this.actionId = actionId;
	}

	public void setIsHacked(String isHacked)
	{
		this.isHacked = isHacked;
	}
}
