/*
 * Sends W3i launch and install tracking and passes the results on to java.util.Observable
 * observers. sendTrackingOnLaunch builds a W3iConnect with this object as its callback and reports
 * the configured app id. onActionComplete then wraps the outcome in a map for observers. Unlike
 * the other reporters shown, it answers false to sendLaunchEventOnFirstLaunchOnly.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.ads.util.Util;
import com.w3i.advertiser.ReferralReceiver;
import com.w3i.advertiser.Version;
import com.w3i.advertiser.W3iAdvertiser;
import com.w3i.advertiser.W3iConnect;
import com.w3i.common.Log;

import java.util.HashMap;
import java.util.Observable;

public class W3iReporter extends Observable implements Advertiser, LaunchReporter, InstallReporter, W3iAdvertiser {
	private Integer mAppId;
	
	public String getInfoString() {
		return Version.getSdkVersion();
	}

	public boolean enableAdvertiserLoggingIfAvailable(boolean isLoggingEnabled) {
		Log.enableLogging(isLoggingEnabled);
		return isLoggingEnabled;
	}

	public boolean configure(final Context context) {
		// The id is held as an Integer, so null marks a missing value, which the check below
		// reports as failure.
		mAppId = Util.getInt(context, "_ad_W3iAppId");
		
		if (mAppId == null) {
			return false;
		} else {
			return true;
		}
	}

	public void sendTrackingOnLaunch(final Context context) {
		// W3i needs an Activity; any other context is skipped
		Activity activity = (context instanceof Activity) ? (Activity) context : null;
		if (activity != null) {
			W3iConnect con = new W3iConnect(activity, true, this);
			con.appWasRun(mAppId);
		}
	}

	public void onActionComplete(Boolean success) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		
		info.put("name", "W3i");
		// A false result gives observers a map like name=W3i, status=failed; setChanged is
		// required, or notifyObservers sends nothing.
		info.put("status", (success) ? "success" : "failed");

		setChanged();
		notifyObservers(info);
	}

	public void sendTrackingOnInstall(final Context context, final Intent intent) {
		new ReferralReceiver().onReceive(context, intent);
	}

	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return false;
	}
}
