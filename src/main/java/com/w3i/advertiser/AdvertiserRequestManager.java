/*
 * Starts the three advertiser calls and turns their replies into one success flag for the listener
 * held in AdvertiserSharedData. appWasRun goes through AdvertiserBaseAsyncTask with a body from
 * AdvertiserJsonRequestManager. actionTaken and appWasRunV2 instead build request objects from the
 * communication package, attach an HTTP client and a completion callback, and hand them to
 * AsyncRequestExecuter. On a successful reply each path clears the FirstRun flag in preferences,
 * and the V2 path also removes the saved referral parameters. AdvertiserSharedData must hold a
 * context before these calls, since the paths read it.
 */
package com.w3i.advertiser;

import android.content.Context;

import com.w3i.advertiser.communication.ActionTakenRequest;
import com.w3i.advertiser.communication.AppWasRunV2Request;
import com.w3i.advertiser.communication.AppWasRunV2Response;
import com.w3i.advertiser.communication.AsyncRequestExecuter;
import com.w3i.common.JsonRequestConstants;
import com.w3i.common.Log;
import com.w3i.common.OnRequestCompletedListener;
import com.w3i.common.Response;

/**
 * This class is responsible for managing requests and will delegate
 * the request to the appropriate entity.
 *
 */
class AdvertiserRequestManager
{
	/**
	 * Holds only the latest appWasRun task; a new call replaces the reference without touching a
	 * task still running.
	 */
	private AdvertiserBaseAsyncTask mTask;
	
	protected AdvertiserRequestManager()
	{
	}
	
	protected void appWasRun(int appId)
	{
		AdvertiserJsonRequestManager manager = new AdvertiserJsonRequestManager(DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext()));
		String appWasRunBody = manager.getAppWasRunRequestBody(appId);
		// The body is stored as the last request sent; it may be null if building it failed.
		AdvertiserSharedData.setRequest(appWasRunBody);
		
		mTask = new AdvertiserBaseAsyncTask(AdvertiserSharedData.getContext(), AdvertiserSharedData.getListener(), JsonRequestConstants.URLS.APP_WAS_RUN, appWasRunBody);
		// The task takes its URL and body from its constructor, so no execute arguments are
		// passed.
		mTask.execute((String[])null/*doesn't pass any parameters to task*/);
	}
	
	protected void actionTaken(int actionId)
	{
	    try {
	       ActionTakenRequest request = new ActionTakenRequest();
	       request.setActionId(actionId);
	       request.setHttpClient(new HttpConnectionManager().getHttpClient());
	       request.setListener(new OnRequestCompletedListener() {
	           public void requestCompleted(boolean success, Response response) {
	               try {
	                   if (success == true) {
	                       // The FirstRun flag is cleared only when the reply text also contains
	                       // SUCCESS, but the listener below gets the executer's success value
	                       // even when it does not.
	                       if (response.getResponse() != null && response.getResponse().contains("SUCCESS")) {
	                           AdvertiserSharedData.getContext().getSharedPreferences("com.w3i.advertiser", Context.MODE_PRIVATE).edit().putBoolean("FirstRun", false).commit();
	                       }
	                   }
	                   if (AdvertiserSharedData.getListener() != null) AdvertiserSharedData.getListener().onActionComplete(success);
	               }
	               catch (Exception ex) {
	                   Log.d("AdvertiserRequestManager: Unexpected exception caught in actionTaken() requestCompleted");
	                   ex.printStackTrace();
	               }
	           }
	           
	       });
	       
	       new AsyncRequestExecuter(request);
	    }
	    catch (Exception ex) {
	        Log.d("AdvertiserRequestManager: Unexpected exception caught in actionTaken()");
	        ex.printStackTrace();
	    }
	}
	
	protected void appWasRunV2(int appId)
	{
		try
		{
			AppWasRunV2Request request = new AppWasRunV2Request();
			request.setAppId(appId);
			// generateRequest runs before getRequest is logged below, so the log shows the built
			// body.
			request.generateRequest();
			request.setHttpClient(new HttpConnectionManager().getHttpClient());
			
			Log.d("AppWasRunV2 request created: " + request.getRequest());
		
			request.setListener(new OnRequestCompletedListener() {
	           public void requestCompleted(boolean success, Response response) {
	               try {
	                   if (success == true) {
	                	   try
	                	   {
	                		   // Here a non-null parsed reply object is the success test, not the
	                		   // reply text; the cast throws if the executer returned another
	                		   // Response type.
	                		   if(((AppWasRunV2Response)response).getResponseObject() != null)
	                		   {
	                			   //The command came back with a successful response. Remove
	                			   //Any referral params.
	                			   ReferralReceiver.removeReferralParams(AdvertiserSharedData.getContext());
	                			   AdvertiserSharedData.getContext().getSharedPreferences("com.w3i.advertiser", Context.MODE_PRIVATE).edit().putBoolean("FirstRun", false).commit();
	                		   }
	                	   }
	                	   catch(ClassCastException ex)
	                	   {
	                		   ex.printStackTrace();
	                		   Log.d("The response returned from AppWasRunV2 is not of AppWasRunV2Response type or null");
	                	   }
	                   }
	                   // Reached after a ClassCastException and on failure too, so the listener
	                   // hears either result.
	                   if (AdvertiserSharedData.getListener() != null) AdvertiserSharedData.getListener().onActionComplete(success);
	               }
	               catch (Exception ex) {
	                   Log.d("AdvertiserRequestManager: Unexpected exception caught in actionTaken() requestCompleted");
	                   ex.printStackTrace();
	               }
	           }
	           
		       });
		       
		    new AsyncRequestExecuter(request);
		}
		catch (Exception ex) {
	        Log.d("AdvertiserRequestManager: Unexpected exception caught in appWasRunV2()");
	        ex.printStackTrace();
	    }
		
	}
}
