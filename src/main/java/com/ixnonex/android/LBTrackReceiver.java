/*
 * Receives an install referrer broadcast, reads the LB_TRACKING_ID and LB_TRACKING_KEY entries
 * from the app's manifest meta-data, and hands both with the referrer to a new LBTracker, calling
 * its loadTracker method. Without a tracking ID the broadcast is ignored.
 */
package com.ixnonex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * This class is an InstallReceiver a.k.a. Referrer Receiver
 * This receives the referrer information from the market
 */
public class LBTrackReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String referrer = null;

		try {
			referrer = intent.getStringExtra("referrer");
			// The referrer passed on is never null; the two placeholder strings tell a missing
			// extra apart from a failure while reading it.
			if (referrer == null) {
				referrer = "referrer_null";
			}
		} catch (Exception e) {
			referrer = "referrer_exception";
		}

		String trackID = null;
		String trackKey = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null)
				if (appInfo.metaData != null) {
					trackID = appInfo.metaData.getString("LB_TRACKING_ID");
					trackKey = appInfo.metaData.getString("LB_TRACKING_KEY");
				}
		} catch (Exception e) {
			trackID = null;
		}

		// A null or empty ID stops here, so LBTracker is never built; trackKey may still be null
		// below.
		if(trackID == null || trackID.equals("") )
			return;
		
		new LBTracker(context, trackID, trackKey, referrer).loadTracker();
	}
	
}
