/*
 * Reports a download conversion to JumpTap over HTTP through the AsyncTrackingReporter base class.
 * configure builds the request URL from getAndroidId, the package name and the fixed event type,
 * and stores it in the inherited postUrl. sendTrackingOnLaunch then only calls the inherited
 * sendTracking. configure returns true in every case.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;

/**
 * {@link Advertiser} implementation for JumpTap.
 */
public final class JumpTapReporter extends AsyncTrackingReporter
        implements LaunchReporter {

    private static final String eventType = "Download";
    private String mAppId;

    @Override
    public boolean configure(Context context) {
        // The base class is configured first, and its return value is not checked.
        super.configure(context);
        uniqueId = getAndroidId(context);
        mAppId = context.getPackageName();
        // With %s, a null identifier appears in the query as the text "null".
        postUrl = String.format("http://a.jumptap.com/a/conversion?hid=%s&app=%s&event=%s",
                uniqueId, mAppId, eventType);
        
        if ( TrackingReceiver.adsLibLoggingEnabled() ) {
            Log.d(this.getClass().getSimpleName(), "App ID: " + mAppId);
        }

        return true;
    }
    
    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public void sendTrackingOnLaunch(Context context) {
        sendTracking();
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
        // A fixed date stands in for the SDK version string.
        return "2012-11-01";
    }

}
