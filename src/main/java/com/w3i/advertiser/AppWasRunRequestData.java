/*
 * Gson payload for the old AppWasRun call, with each field mapped to a JSON key by its annotation.
 */
package com.w3i.advertiser;

import com.google.gson.annotations.SerializedName;
import com.w3i.common.UDIDs;

public class AppWasRunRequestData
{
	@SerializedName("UDIDs")
	private UDIDs udids;
	
	@SerializedName("AppId")
    private Integer appId;
	
	@SerializedName("IsHacked")
	private String isHacked;
	
	@SerializedName("IsFirstRun")
	private Boolean isFirstRun;
	
	public int getAppId()
	{
		return appId;
	}
	
	public void setAppId(int appId)
	{
		this.appId = appId;
	}
	
	public boolean isFirstRun()
	{
		return isFirstRun;
	}
	
	public void setFirstRun(boolean firstRun)
	{
		this.isFirstRun = firstRun;
	}
	
	public String getIsHacked()
	{
		return isHacked;
	}
	
	public void setIsHacked(String isHacked)
	{
		this.isHacked = isHacked;
	}
	
	public UDIDs getUdids()
	{
		return udids;
	}
	
	public void setUdids(UDIDs udids)
	{
		// Fails fast on a null collection; AdvertiserJsonRequestManager catches the exception and
		// returns a null body instead.
		if(udids == null) throw new NullPointerException("UDIDs must not be null");
		this.udids = udids;
	}
}
