/*
 * Starts a LeadBolt tracker on every launch, using an app ID, a secret and an optional group read
 * in configure. configure fails when the ID or the secret is missing, and it turns a blank group
 * into null. sendTrackingOnLaunch then builds an LBTracker from those fields and calls
 * loadTracker. LeadBolt's own logging follows yesOrNo.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;
import com.ixnonex.android.LBLog;
import com.ixnonex.android.LBTracker;

/**
 * {@link Advertiser} implementation for LeadBolt. 
 */
public final class LeadboltReporter implements Advertiser, LaunchReporter {
    
    private String mTrackAppId, mTrackSecretKey, mTrackGroup;

    @Override
    public boolean configure(Context context) {
        mTrackAppId = Util.getString(context, "_ad_LeadBoltAppId");
        mTrackSecretKey = Util.getString(context, "_ad_LeadBoltSecret");
        // A blank group is treated as no group.
        mTrackGroup = Util.getString(context, "_ad_LeadBoltGroup");
        // For example, a group of "  " trims to length 0 and becomes null, so the log shows n/a
        // and the tracker receives null.
        if (mTrackGroup != null && mTrackGroup.trim().length() == 0)
            mTrackGroup = null;

        // The group is optional, so only the ID and the secret decide whether configure succeeds.
        if ( mTrackAppId == null || mTrackSecretKey == null ) {
            Log.w(this.getClass().getSimpleName(), "App ID or secret key not set.");
            return false;
        }

        if ( TrackingReceiver.adsLibLoggingEnabled() ) {
            Log.d(this.getClass().getSimpleName(), "App ID: " + mTrackAppId);
            Log.d(this.getClass().getSimpleName(), "Secret Key: set");
            Log.d(this.getClass().getSimpleName(), "Group: " + (mTrackGroup == null ? "n/a" : mTrackGroup));
        }
        return true;
    }

    @Override
    public void sendTrackingOnLaunch(Context context) {
        // LBTracker needs an Activity; any other context is logged and skipped.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null)
            Log.e(this.getClass().getSimpleName(), "Context provided to "
                    + "sendTrackingOnLaunch is not an Activity instance, cannot "
                    + "create LBTracker.");
        else
            new LBTracker(activity, mTrackAppId, mTrackSecretKey, mTrackGroup).loadTracker();
    }

    @Override
    public boolean enableAdvertiserLoggingIfAvailable(boolean yesOrNo) {
        LBLog.enableLog(yesOrNo);
        // The requested state is returned as given, not read back from LBLog.
        return yesOrNo;
    }
    
    @Override
    public boolean sendLaunchEventOnFirstLaunchOnly() {
        // The launch event is sent on every launch.
        return false;
    }
    
    @Override
    public String getInfoString() {
        // The two fixed parts are joined with a dot, which gives "2.03".
        return String.format("%s.%s", "2", "03");
    }

}
