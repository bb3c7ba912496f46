/*
 * Posts a fixed request body to a fixed URL on a background thread and reports the outcome on the
 * UI thread. The constructor captures the URL, body, listener and a private preferences file.
 * doInBackground sends the request through HttpConnectionManager. onPostExecute stores the raw
 * reply in AdvertiserSharedData, counts any reply containing "SUCCESS" as success, clears the
 * FirstRun flag in that case and tells the listener.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.w3i.common.Log;

import java.net.UnknownHostException;

/**
 * Responsible for performing asynchronous HTTP requests for the Advertiser.
 */
public class AdvertiserBaseAsyncTask extends AsyncTask<String, String, String> 
{
	final private String PREF_FILE_NAME = "com.w3i.preferences";
	final private W3iAdvertiser mAdvListener;
	final private String mUrl;
	final private String mBody;
	private SharedPreferences sharedPreferences;
	
    public  AdvertiserBaseAsyncTask(Context context, W3iAdvertiser advListener, String url, String body) 
    {
    	mUrl = url;
    	mBody = body;
    	mAdvListener = advListener;
    	sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    protected void onPostExecute(String result) 
    {
        AdvertiserSharedData.setResponse(result);
        
        // A null result, which doInBackground returns after any exception, counts as failure, as
        // does a reply without the substring.
        if(result != null && result.contains("SUCCESS"))
        {
            sharedPreferences.edit().putBoolean("FirstRun", false).commit();
	        if(mAdvListener != null) mAdvListener.onActionComplete(true);
        }
        else
        {
        	if(mAdvListener != null) mAdvListener.onActionComplete(false);
       	}
    }
    
	protected String doInBackground(String... params) 
	{
		try 
    	{
			HttpConnectionManager httpConnection = new HttpConnectionManager();
    		return httpConnection.executeServerRequest(mUrl, mBody);
    	}
        catch (UnknownHostException uhex)
        {
    		Log.e("Exception caught: " + uhex);
        	uhex.printStackTrace();
        }
        catch (Exception ex)
        {
    		Log.e("Exception caught: " + ex);
        	ex.printStackTrace();
        }
    	
		return null;
	}
}
