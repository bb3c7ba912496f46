/*
 * Static holder for state shared by the advertiser classes: the listener and context the request
 * paths read, and the last request body and server reply. The listener and context are volatile so
 * a write on one thread is seen by others; the request and response strings are plain statics.
 */
package com.w3i.advertiser;

import android.content.Context;

public class AdvertiserSharedData
{
	private static volatile W3iAdvertiser listenerInstance;
	private static volatile Context contextInstance;
	private static String _request; /* json request sent to server */
	private static String _response; /* response from server */

	protected static W3iAdvertiser getListener()
	{
		return listenerInstance;
	}

	protected static void setListener(W3iAdvertiser inListener)
	{
		listenerInstance = inListener;
	}

	public static Context getContext()
	{
		return AdvertiserSharedData.contextInstance;
	}

	public static void setContext(Context contextInstance)
	{
		AdvertiserSharedData.contextInstance = contextInstance;
	}

	protected static String getRequest()
	{
		return _request;
	}

	protected static String getResponse()
	{
		return _response;
	}

	protected static void setRequest(String inRequest)
	{
		_request = inRequest;
	}

	protected static void setResponse(String inResponse)
	{
		_response = inResponse;
	}
}
