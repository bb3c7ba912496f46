/*
 * Sends Tapjoy install, session and action events. configure loads an app id and a secret, and
 * start opens a connection with them. Install intents go to TapjoyReferralTracker. sendActionEvent
 * uses the shared TapjoyConnect instance and does nothing when that instance is null.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.ads.util.Util;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyReferralTracker;

public final class TapjoyReporter implements Advertiser, InstallReporter, SessionReporter {
	String mAppId;
	String mSecretKey;
	
	public String getInfoString() {
		return "8.2.2";
	}

	public boolean enableAdvertiserLoggingIfAvailable(boolean isLoggingEnabled) {
		TapjoyLog.enableLogging(isLoggingEnabled);
		return isLoggingEnabled;
	}

	public boolean configure(final Context context) {
		mAppId = Util.getString(context, "_ad_TapJoyAppId");
		mSecretKey = Util.getString(context, "_ad_TapJoySecret");

		// Both values must be present, so a missing secret fails configuration even when an app id
		// was found.
		if (mAppId == null || mSecretKey == null) {
			return false;
		} else {
			return true;
		}
	}

	public void start(final Context context) {
		// mAppId is dereferenced here, so start must not run unless configure returned true; an
		// empty id skips the connect request.
		if (mAppId.length() != 0) {
			TapjoyConnect.requestTapjoyConnect(context.getApplicationContext(), mAppId, mSecretKey);
		}
	}

	public void stop(final Context context) {
	}
	
	public void sendTrackingOnInstall(final Context context, final Intent intent) {
		new TapjoyReferralTracker().onReceive(context, intent);
	}

	public static void sendActionEvent(String eventId) {
		TapjoyConnect tconnect = TapjoyConnect.getTapjoyConnectInstance();
		if (tconnect != null) {
			tconnect.actionComplete(eventId);
		}
	}

	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}
}
