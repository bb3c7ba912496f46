/*
 * Request that POSTs JSON to the APP_WAS_RUN_V2 URL with a body built from the current device for
 * one application id. Call setAppId before generateRequest, otherwise the body carries 0.
 */
package com.w3i.advertiser.communication;

import com.w3i.advertiser.AdvertiserJsonRequestManager;
import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.advertiser.DeviceManager;
import com.w3i.common.JsonRequestConstants;
import com.w3i.common.Request;
import com.w3i.common.Response;

/**
 * POSTs the AppWasRunV2 body for one application id.
 */
public class AppWasRunV2Request extends Request
{
	private int appId;

	public AppWasRunV2Request()
	{
		super(JsonRequestConstants.URLS.APP_WAS_RUN_V2, null, "application/json", HTTP_ACTION.POST);
	}

	public void setAppId(int appId) {this.appId = appId;}

	@Override
	public void generateRequest()
	{
		AdvertiserJsonRequestManager manager = new AdvertiserJsonRequestManager(DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext()));
		setRequest(manager.getAppWasRunV2RequestBody(appId));
	}

	@Override
	public Response generateResponse()
	{
		// The answer is read by AppWasRunV2Response, which stores the W3iDeviceId it finds in the
		// "com.w3i.advertiser" preferences.
		return new AppWasRunV2Response();
	}

	/** Not sent when its body could not be built. */
	@Override
	public boolean shouldExecute()
	{
		return getRequest() != null;
	}
}
