package com.w3i.advertiser.communication;

import android.content.Context;

import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.common.JsonRequestConstants;
import com.w3i.common.Response;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AppWasRunV2 answer read as JSON. The W3iDeviceId the server gives the device is kept in the
 * "com.w3i.advertiser" preferences, where SharedPreferenceManager reads it on the next run.
 */
public class AppWasRunV2Response extends Response
{
	private JSONObject responseObject;

	@Override
	public void setResponse(InputStream response)
	{
		super.setResponse(response);
		try
		{
			responseObject = (getResponse() == null) ? null : new JSONObject(getResponse());
		}
		catch(JSONException ex)
		{
			responseObject = null;
		}
		Context context = AdvertiserSharedData.getContext();
		String deviceId = (responseObject == null) ? null : responseObject.optString(JsonRequestConstants.AppWasRunV2.DEVICE_ID, null);
		if(deviceId != null && context != null)
		{
			context.getSharedPreferences("com.w3i.advertiser", Context.MODE_PRIVATE).edit().putString("W3iDeviceId", deviceId).commit();
		}
	}

	/** The answer's JSON object, or null when the answer was not one. */
	public JSONObject getResponseObject() {return responseObject;}
}
