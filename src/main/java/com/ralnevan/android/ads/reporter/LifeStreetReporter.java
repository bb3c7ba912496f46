/*
 * Adapts LifeStreet install tracking to the reporter interfaces: configure always succeeds and
 * logging is never enabled. An install intent's referrer extra is handed to a
 * LifeStreetConversionTracker, and intents without that extra are ignored.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class LifeStreetReporter implements Advertiser, InstallReporter {
	public String getInfoString() {
		return "2012-08-15";
	}

	public boolean enableAdvertiserLoggingIfAvailable(boolean isLoggingEnabled) {
		return false;
	}

	public boolean configure(final Context context) {
		return true;
	}

	public void sendTrackingOnInstall(final Context context, final Intent intent) {
		if (intent.hasExtra("referrer")) {
			// With an Activity the tracker is started from the UI thread, and any Throwable is
			// printed instead of propagating; any other context starts it on the calling thread
			// with no catch.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						try {
							new LifeStreetConversionTracker(context).execute(new String[] { intent.getStringExtra("referrer") });
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				new LifeStreetConversionTracker(context).execute(new String[] { intent.getStringExtra("referrer") });
			}
		}
	}
	
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}
}
