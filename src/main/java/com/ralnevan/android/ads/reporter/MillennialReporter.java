/*
 * Reports app launches to Millennial Media as conversions: configure reads a goal id through
 * Util.getString, and sendTrackingOnLaunch passes that id to MMAdView's conversion tracker, so
 * configure must run first.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdViewSDK;
import com.ralnevan.android.ads.util.Util;

public final class MillennialReporter implements LaunchReporter {
	private String mGoalId;
	
	public String getInfoString() {
		return "4.2.6-11.07.12.a";
	}

	public boolean enableAdvertiserLoggingIfAvailable(boolean isLoggingEnabled) {
		// Enabling logging sets the SDK log level to 2 and disabling sets 0; the return value
		// echoes the requested state.
		MMAdViewSDK.logLevel = (isLoggingEnabled ? 2 : 0);
		return isLoggingEnabled;
	}

	public boolean configure(final Context context) {
		mGoalId = Util.getString(context, "_ad_MillennialGoalId");

		if (mGoalId == null) {
			return false;
		} else {
			return true;
		}
	}
	
	public void sendTrackingOnLaunch(final Context context) {
		MMAdView.startConversionTrackerWithGoalId(context, mGoalId);
	}
	
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}
}
