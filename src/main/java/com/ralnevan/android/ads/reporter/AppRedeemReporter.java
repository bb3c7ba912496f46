/*
 * Configures the AppRedeem SDK from four integer keys and registers an engagement on launch.
 * configure must run first, because it is the only caller of AppRedeemSDK.initialize; a launch
 * then calls only registerEngagement(0). Each key falls back to zero when its text does not parse
 * as an int. A zero key is logged as a warning, but initialization goes ahead anyway, so configure
 * returns true on every path that does not throw.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.appredeem.AppRedeemSDK;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

/**
 * {@link Advertiser} implementation for AppRedeem.
 */
public final class AppRedeemReporter implements Advertiser, LaunchReporter {

    @Override
    public boolean configure(Context context) {
        int secretKeyA, secretKeyB, secretKeyC, secretKeyD;
        
        // Zero marks a key as not set. It stays zero when the lookup yields null or text such as
        // "12a", because Integer.parseInt throws NumberFormatException in both cases and the catch
        // is empty. A key whose real value is 0 therefore looks the same as a missing one.
        secretKeyA = 0;
        try {
            secretKeyA = Integer.parseInt(Util.getString(context,
                    "_ad_AppRedeemSecretKeyA"));
        } catch ( NumberFormatException e ) { }
        
        secretKeyB = 0;
        try {
            secretKeyB = Integer.parseInt(Util.getString(context,
                    "_ad_AppRedeemSecretKeyB"));
        } catch ( NumberFormatException e ) { }
        
        secretKeyC = 0;
        try {
            secretKeyC = Integer.parseInt(Util.getString(context,
                    "_ad_AppRedeemSecretKeyC"));
        } catch ( NumberFormatException e ) { }
        
        secretKeyD = 0;
        try {
            secretKeyD = Integer.parseInt(Util.getString(context,
                    "_ad_AppRedeemSecretKeyD"));
        } catch ( NumberFormatException e ) { }
        
        // These warnings are logged whatever the library logging flag is, unlike the debug lines
        // below, which depend on that flag.
        if ( secretKeyA == 0 ) {
            Log.w(this.getClass().getSimpleName(), "Secret Key A is not set.");
        }
        
        if ( secretKeyB == 0 ) {
            Log.w(this.getClass().getSimpleName(), "Secret Key B is not set.");
        }
        
        if ( secretKeyC == 0 ) {
            Log.w(this.getClass().getSimpleName(), "Secret Key C is not set.");
        }
        
        if ( secretKeyD == 0 ) {
            Log.w(this.getClass().getSimpleName(), "Secret Key D is not set.");
        }
        
        // The SDK is initialized even when keys are missing, and it receives zeros for them.
        AppRedeemSDK.initialize(context, secretKeyA, secretKeyB, secretKeyC,
                secretKeyD);
        
        // Only whether each key is set is logged, never the key value.
        if ( TrackingReceiver.adsLibLoggingEnabled() ) {
            Log.d(this.getClass().getSimpleName(), "App ID: " +
                    context.getPackageName());
            Log.d(this.getClass().getSimpleName(), "Secret Key A: " +
                    (secretKeyA == 0 ? "not set" : "set"));
            Log.d(this.getClass().getSimpleName(), "Secret Key B: " +
                    (secretKeyB == 0 ? "not set" : "set"));
            Log.d(this.getClass().getSimpleName(), "Secret Key C: " +
                    (secretKeyC == 0 ? "not set" : "set"));
            Log.d(this.getClass().getSimpleName(), "Secret Key D: " +
                    (secretKeyD == 0 ? "not set" : "set"));
        }
        return true;
    }

    @Override
    public void sendTrackingOnLaunch(Context context) {
        AppRedeemSDK.registerEngagement(0);
    }
    
    @Override
    public boolean enableAdvertiserLoggingIfAvailable(boolean yesOrNo) {
        // No AppRedeem logging switch is called, so false comes back for either value of yesOrNo.
        return false;
    }
    
    @Override
    public boolean sendLaunchEventOnFirstLaunchOnly() {
        return SEND_LAUNCH_EVENT_ON_FIRST_LAUNCH_ONLY_DEFAULT;
    }
    
    @Override
    public String getInfoString() {
        // A fixed date stands in for the SDK version string.
        return "2012-08-16";
    }

}
