package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

/**
 * {@link Advertiser} implementation for GreyStripe. It reports no launch, install or session of its
 * own; configure only checks that the app ID is set.
 */
public final class GreyStripeReporter implements Advertiser {

    private String mAppId;

    @Override
    public boolean configure(Context context) {
        mAppId = Util.getString(context, "_ad_GreystripeAppId");
        if ( mAppId == null ) {
            Log.w(this.getClass().getSimpleName(), "App ID not set.");
            return false;
        }
        if ( TrackingReceiver.adsLibLoggingEnabled() ) {
            Log.d(this.getClass().getSimpleName(), "App ID: " + mAppId);
        }
        return true;
    }

    @Override
    public boolean enableAdvertiserLoggingIfAvailable(boolean yesOrNo) {
        return false;
    }

    @Override
    public boolean sendLaunchEventOnFirstLaunchOnly() {
        return SEND_LAUNCH_EVENT_ON_FIRST_LAUNCH_ONLY_DEFAULT;
    }

    @Override
    public String getInfoString() {
        return "2012-08-15";
    }

}
