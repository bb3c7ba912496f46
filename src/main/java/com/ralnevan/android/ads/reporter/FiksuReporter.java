/*
 * Hands install and launch tracking to Fiksu without reading any keys. An install intent is
 * forwarded to a new InstallTracking receiver. A launch initializes FiksuTrackingManager with the
 * application context. configure has no state to prepare, so it always returns true.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.fiksu.asotracking.InstallTracking;
import com.ralnevan.android.ads.TrackingReceiver;

/**
 * {@link Advertiser} implementation for Fiksu. 
 */
public final class FiksuReporter implements Advertiser, LaunchReporter,
        InstallReporter {
    
    @Override
    public boolean configure(Context context) {
        // No key is read for Fiksu; the package name is only logged.
        if ( TrackingReceiver.adsLibLoggingEnabled() ) {
            Log.d(this.getClass().getSimpleName(), "App ID: " +
                    context.getPackageName());
        }
        return true; 
    }
    
    @Override
    public void sendTrackingOnInstall(Context context, Intent i) {
        // A new InstallTracking is created for each intent, and the caller's Context and Intent
        // are passed to it unchanged.
        InstallTracking tracking = new InstallTracking();
        tracking.onReceive(context, i);
    }

    @Override
    public void sendTrackingOnLaunch(Context context) {
        // The cast requires the application context to be an Application; any other type throws
        // ClassCastException.
        FiksuTrackingManager.initialize((Application) context.getApplicationContext());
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
        return "2012-08-15";
    }

}
