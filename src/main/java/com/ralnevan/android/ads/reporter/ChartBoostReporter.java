/*
 * Reports an install to ChartBoost on launch, using an app ID and signature read in configure.
 * configure stores both in fields and returns false if either lookup returns null.
 * sendTrackingOnLaunch then pushes the context, ID and signature into the shared ChartBoost
 * instance before calling install, so it depends on configure having filled the fields. The info
 * string comes from the SDK hook class.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.MobageAds_ChartBoost_Hook;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

/**
 * {@link Advertiser} implementation for ChartBoost. 
 */
public final class ChartBoostReporter implements Advertiser, LaunchReporter {
    
    private String mAppId;
    private String mAppSignature;
    
    @Override
    public void sendTrackingOnLaunch(Context context) {
        if (TrackingReceiver.adsLibLoggingEnabled()) {
            Log.d(this.getClass().getSimpleName(), "Start launch tracking (ChartBoost)");
        }
        // The shared instance is set up again on every call, so the most recent context and
        // credentials are the ones install uses.
        ChartBoost chartBoost = ChartBoost.getSharedChartBoost();
        chartBoost.setContext(context);
        chartBoost.setAppId(mAppId);
        chartBoost.setAppSignature(mAppSignature);
        chartBoost.install();
    }
    
    @Override
    public boolean configure(Context context) {
        boolean success = true;
        
        mAppId = Util.getString(context, "_ad_ChartBoostAppId");
        mAppSignature = Util.getString(context, "_ad_ChartBoostAppSignature");
        // Each missing value gets its own warning before the method fails, and the field keeps the
        // null that was read.
        if ( mAppId == null || mAppSignature == null ) {
            if ( mAppId == null ) {
                Log.w(this.getClass().getSimpleName(), "App ID not set.");
            }
            if ( mAppSignature == null ) {
                Log.w(this.getClass().getSimpleName(), "App signature not set.");
            }
            success = false;
        } else {
            if ( TrackingReceiver.adsLibLoggingEnabled() ) {
                Log.d(this.getClass().getSimpleName(), "App ID: " + mAppId);
                // Only the fact that the signature is set is logged, never its value.
                Log.d(this.getClass().getSimpleName(), "App Signature: set");
            }
        }
        return success;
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
        return MobageAds_ChartBoost_Hook.getSDKVersion();
    }

}
