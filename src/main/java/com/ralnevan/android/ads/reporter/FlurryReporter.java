/*
 * Opens and closes Flurry sessions through the start and stop calls. configure stores the app ID
 * that start passes to FlurryAgent.onStartSession, and it returns false when the ID is missing.
 * stop ends the session through FlurryAgent.onEndSession. Flurry's own logging can be switched,
 * and the result reports the requested state.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

/**
 * {@link Advertiser} implementation for Flurry. 
 */
public final class FlurryReporter implements Advertiser, SessionReporter {
    
    private String mAppId;
    
    @Override
    public void start(Context context) {
        // mAppId stays null until configure has read it, so a start before configure passes null
        // as the key.
        FlurryAgent.onStartSession(context, mAppId);
    }

    @Override
    public void stop(Context context) {
        FlurryAgent.onEndSession(context);
    }
    
    @Override
    public boolean configure(Context context) {
        boolean success = true;
        
        mAppId = Util.getString(context, "_ad_FlurryAppId");
        if ( mAppId == null ) {
            Log.w(this.getClass().getSimpleName(), "App ID not set.");
            success = false;
        } else {
            if ( TrackingReceiver.adsLibLoggingEnabled() ) {
                Log.d(this.getClass().getSimpleName(), "App ID: " + mAppId);
            }
        }
        return success;
    }
    
    @Override
    public boolean enableAdvertiserLoggingIfAvailable(boolean yesOrNo) {
        FlurryAgent.setLogEnabled(yesOrNo);
        // The requested state is returned as given; FlurryAgent is not asked for its logging state
        // afterwards.
        return yesOrNo;
    }

    @Override
    public boolean sendLaunchEventOnFirstLaunchOnly() {
        return SEND_LAUNCH_EVENT_ON_FIRST_LAUNCH_ONLY_DEFAULT;
    }
    
    @Override
    public String getInfoString() {
        return String.format("Agent version %d", FlurryAgent.getAgentVersion());
    }

}
