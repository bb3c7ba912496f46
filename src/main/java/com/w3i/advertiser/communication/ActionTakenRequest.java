/*
 * Request that POSTs JSON to the ACTION_TAKEN URL with a body built from the current device for
 * one action id. Call setActionId before generateRequest, otherwise the body carries 0; the answer
 * is read as a plain Response.
 */
package com.w3i.advertiser.communication;

import com.w3i.advertiser.AdvertiserJsonRequestManager;
import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.advertiser.DeviceManager;
import com.w3i.common.JsonRequestConstants;
import com.w3i.common.Request;
import com.w3i.common.Response;

/**
 * POSTs the ActionTaken body for one action id.
 */
public class ActionTakenRequest extends Request
{
	private int actionId;

	public ActionTakenRequest()
	{
		super(JsonRequestConstants.URLS.ACTION_TAKEN, null, "application/json", HTTP_ACTION.POST);
	}

	public void setActionId(int actionId) {this.actionId = actionId;}

	@Override
	public void generateRequest()
	{
		AdvertiserJsonRequestManager manager = new AdvertiserJsonRequestManager(DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext()));
		setRequest(manager.getActionTakenRequestBody(actionId));
	}

	@Override
	public Response generateResponse()
	{
		return new Response();
	}

	@Override
	public boolean shouldExecute()
	{
		// Sent only once setRequest has given it a body.
		return getRequest() != null;
	}
}
