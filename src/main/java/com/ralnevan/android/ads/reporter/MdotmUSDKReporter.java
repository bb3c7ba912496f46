package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;

/**
 * {@link Advertiser} implementation for MdotM. It reads no key and reports no launch, install or
 * session of its own.
 */
public final class MdotmUSDKReporter implements Advertiser {

    @Override
    public boolean configure(Context context) {
        if ( TrackingReceiver.adsLibLoggingEnabled() ) {
            Log.d(this.getClass().getSimpleName(), "App ID: " + context.getPackageName());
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
