/*
 * Registers app launches with SponsorPay: configure loads the app id through Util.getString and
 * returns false when it is absent, and sendTrackingOnLaunch registers that id with
 * SponsorPayAdvertiser using the application context.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.ralnevan.android.ads.util.Util;
import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

public final class SponsorPayReporter implements Advertiser, LaunchReporter {
	private String mAppId;

	public boolean configure(final Context context) {
		mAppId = Util.getString(context, "_ad_SponsorPayAppId");

		if (mAppId == null) {
			return false;
		} else {
			return true;
		}
	}

	public String getInfoString() {
		// The info string comes from the SDK's release version constant rather than a literal.
		return SponsorPay.RELEASE_VERSION_STRING;
	}

	public boolean enableAdvertiserLoggingIfAvailable(boolean isLoggingEnabled) {
		return false;
	}

	public void sendTrackingOnLaunch(final Context context) {
		SponsorPayAdvertiser.register(context.getApplicationContext(), mAppId);
	}
	
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}
}
