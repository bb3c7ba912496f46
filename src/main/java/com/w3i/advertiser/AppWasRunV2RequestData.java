/*
 * Gson payload for the AppWasRunV2 call, adding a Boolean hacked flag and the store referral
 * inputs to the identifiers, app id and first-run flag. The inputs arrive as a flat map of utm_
 * parameters and are regrouped into a nested object under AndroidMarketReferralInputs.
 */
package com.w3i.advertiser;

import com.google.gson.annotations.SerializedName;
import com.w3i.common.UDIDs;

import java.util.Map;

public class AppWasRunV2RequestData
{
	@SerializedName("UDIDs")
    private UDIDs udids;
	
	@SerializedName("AppId")
	private Integer appId;
	
	@SerializedName("ClientIp")
	private String clientIp;
	
	@SerializedName("IsHacked")
	private Boolean isHacked;
	
	@SerializedName("IsFirstRun")
	private Boolean isFirstRun;
	
	@SerializedName("AndroidMarketReferralInputs")
	private AndroidMarketInputs inputs;
	
	
	/**
	 * Replaces any earlier inputs with a fresh object; the map must not be null. Each utm_ key
	 * maps to one field, and a missing key becomes an empty string, so all five keys appear in the
	 * JSON. Example: a map holding only utm_source=abc gives Source "abc" and empty Medium, Term,
	 * Content and Campaign.
	 */
	public void setInputs(Map<String, String> referralParams)
	{
		//Parse the referralParams
		this.inputs = new AndroidMarketInputs();
		this.inputs.setSource(referralParams.get("utm_source"));
		this.inputs.setMedium(referralParams.get("utm_medium"));
		this.inputs.setTerm(referralParams.get("utm_term"));
		this.inputs.setContent(referralParams.get("utm_content"));
		this.inputs.setCampaign(referralParams.get("utm_campaign"));
	}
	
	public UDIDs getUdids()
	{
		return udids;
	}

	public void setUdids(UDIDs udids)
	{
		// Fails fast on a null collection, as in the old request data.
		if(udids == null) throw new NullPointerException("UDIDs must not be null");
		this.udids = udids;
	}

	public Integer getAppId()
	{
		return appId;
	}

	public void setAppId(Integer appId)
	{
		this.appId = appId;
	}

	public String getClientIp()
	{
		return clientIp;
	}

	public void setClientIp(String clientIp)
	{
		this.clientIp = clientIp;
	}

	public Boolean getIsHacked()
	{
		return isHacked;
	}

	public void setIsHacked(Boolean isHacked)
	{
		this.isHacked = isHacked;
	}

	public Boolean getIsFirstRun()
	{
		return isFirstRun;
	}

	public void setIsFirstRun(Boolean isFirstRun)
	{
		this.isFirstRun = isFirstRun;
	}
	
	//Each parameter can be broken down into another category.
	private class AndroidMarketInputs
	{
		@SerializedName("Source")
		private String source;
		
		@SerializedName("Medium")
		private String medium;
		
		@SerializedName("Term")
		private String term;
		
		@SerializedName("Content")
		private String content;
		
		@SerializedName("Campaign")
		private String campaign;
		
		
		public String getSource()
		{
			return source;
		}
		
		public void setSource(String source)
		{
			this.source = (source == null)?"":source;
		}
		
		public String getMedium()
		{
			return medium;
		}
		
		public void setMedium(String medium)
		{
			this.medium = (medium == null)?"":medium;
		}
		
		public String getTerm()
		{
			return term;
		}
		
		public void setTerm(String term)
		{
			this.term = (term == null)?"":term;
		}
		
		public String getContent()
		{
			return content;
		}
		
		public void setContent(String content)
		{
			this.content = (content == null)?"":content;
		}
		
		public String getCampaign()
		{
			return campaign;
		}
		
		public void setCampaign(String campaign)
		{
			this.campaign = (campaign == null)?"":campaign;
		}
	}
}
