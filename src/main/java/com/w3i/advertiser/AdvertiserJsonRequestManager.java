/*
 * Builds the JSON bodies for the three advertiser calls by filling a request-data object and
 * serializing it with Gson. Each method fetches the shared Device through AdvertiserSharedData's
 * context and, where needed, the first-run flag and stored referral parameters. The identifier
 * block comes from the inherited generateUdidJsonCollection. Any exception along the way is logged
 * and the method returns null instead of a body, so callers must be ready for a null body.
 */
package com.w3i.advertiser;

import com.google.gson.Gson;
import com.w3i.common.Log;

import java.util.Map;

/**
 * Responsible for generating JSON request bodies for the Advertiser SDK.
 */
public class AdvertiserJsonRequestManager extends JsonRequestManager 
{
	public AdvertiserJsonRequestManager(Device device)
	{
		super(device);
	}
	
	/**
	 * The old way of doing AppWasRun.
	 */
	public String getAppWasRunRequestBody(int appId)
	{
		String appWasRunRequestBody = null;
		try
		{
			Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
			SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(AdvertiserSharedData.getContext());
			
			AppWasRunRequestData appWasRunRequestObject = new AppWasRunRequestData();
			// setUdids throws on a null collection, which lands in the catch below and yields a
			// null body.
			appWasRunRequestObject.setUdids(generateUdidJsonCollection());
			appWasRunRequestObject.setAppId(appId);
			// The old body sends the hacked flag as a string, while the V2 body sends it as a
			// Boolean.
			appWasRunRequestObject.setIsHacked(device.isHackedAsString());
			appWasRunRequestObject.setFirstRun(sharedPreferenceManager.isFirstRun());
			
			// create JSON for AppWasRunRequest
			appWasRunRequestBody = (new Gson()).toJson(appWasRunRequestObject);
		}
		catch(Exception ex)
		{
			Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in getAppWasRunRequestBody().");
			ex.printStackTrace();
		}
		
		return appWasRunRequestBody;
	}
	
	/**
	 * This method will return the appWasRun requestBody with the AndroidMarket inputs.
	 */
	public String getAppWasRunV2RequestBody(int appId)
	{
		String appWasRunV2RequestBody = null;
		try
		{
			Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
			SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(AdvertiserSharedData.getContext());
			// Referral parameters may be absent; a null map leaves AndroidMarketReferralInputs out
			// of the body, since Gson skips null fields by default.
			Map<String, String> inputs = ReferralReceiver.retrieveReferralParams(AdvertiserSharedData.getContext());
			
			AppWasRunV2RequestData appWasRunV2RequestObject = new AppWasRunV2RequestData();
			appWasRunV2RequestObject.setUdids(generateUdidJsonCollection());
			appWasRunV2RequestObject.setAppId(appId);
			appWasRunV2RequestObject.setIsHacked(device.isHacked());
			appWasRunV2RequestObject.setIsFirstRun(sharedPreferenceManager.isFirstRun());
			
			if(inputs != null) appWasRunV2RequestObject.setInputs(inputs);
			
			// create JSON for AppWasRunV2Request
			appWasRunV2RequestBody = (new Gson()).toJson(appWasRunV2RequestObject);
		}
		catch(Exception ex)
		{
			Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in getAppWasRunV2RequestBody().");
			ex.printStackTrace();
		}
		
		return appWasRunV2RequestBody;
	}
	
	public String getActionTakenRequestBody(int actionId)
	{
	    String actionTakenBody = null;
	    try {
	       Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
	       ActionTakenRequestData actionTakenRequestObject = new ActionTakenRequestData(); 

	       actionTakenRequestObject.setUdids(generateUdidJsonCollection());
	       actionTakenRequestObject.setActionId(actionId);
	       // The action body carries no first-run flag or referral inputs, only identifiers, the
	       // action id and the string hacked flag.
	       actionTakenRequestObject.setIsHacked(device.isHackedAsString());

	       actionTakenBody = (new Gson()).toJson(actionTakenRequestObject);
	    }
	    catch (Exception ex) {
	       Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in getActionTakenBody().");
	       ex.printStackTrace();
	    }
	    return actionTakenBody;
	}
}
