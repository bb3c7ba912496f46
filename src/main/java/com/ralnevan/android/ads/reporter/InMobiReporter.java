/*
 * Reports an app-download goal to the InMobi ad tracker on every launch. configure reads the app
 * ID and, only when it is present, initializes the IMAdTracker singleton. sendTrackingOnLaunch
 * then reports the goal through that same singleton. The logging switch sets two separate InMobi
 * log levels together, to either DEBUG or NONE.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.inmobi.commons.IMCommonUtil;
import com.inmobi.commons.internal.IMLog;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

/**
 * {@link Advertiser} implementation for InMobi. 
 */
public final class InMobiReporter implements Advertiser, LaunchReporter {

    private String mAppId = null;

    @Override
    public boolean configure(Context context) {
        boolean success = true;

        mAppId = Util.getString(context, "_ad_InMobiAppId");

        if ( mAppId == null ) {
            Log.w(this.getClass().getSimpleName(), "App ID not set.");
            success = false;
        } else {
            if ( TrackingReceiver.adsLibLoggingEnabled() ) {
                Log.d(this.getClass().getSimpleName(), "App ID: " + mAppId);
            }

            // The tracker is bound to the application context rather than the context that was
            // passed in. It is initialized only on this branch, so a missing ID leaves it
            // uninitialized.
            IMAdTracker.getInstance().init(context.getApplicationContext(),
                    mAppId);
        }

        return success;
    }

    @Override
    public void sendTrackingOnLaunch(Context context) {
        IMAdTracker.getInstance().reportAppDownloadGoal();
    }

    @Override
    public boolean enableAdvertiserLoggingIfAvailable(boolean yesOrNo) {
        // The internal and the common log levels are set together, so both InMobi components
        // follow yesOrNo.
        IMLog.setInternalLogLevel(
                yesOrNo ? IMLog.INTERNAL_LOG_LEVEL.DEBUG :
                    IMLog.INTERNAL_LOG_LEVEL.NONE);
        IMCommonUtil.setLogLevel(
                yesOrNo ? IMCommonUtil.LOG_LEVEL.DEBUG :
                    IMCommonUtil.LOG_LEVEL.NONE);
        // The requested state is returned as given, not read back from InMobi.
        return yesOrNo;
    }

    @Override
    public boolean sendLaunchEventOnFirstLaunchOnly() {
        // The launch tracking message is sent on every launch.
        return false;
    }
    
    @Override
    public String getInfoString() {
        return IMCommonUtil.getReleaseVersion();
    }

}
