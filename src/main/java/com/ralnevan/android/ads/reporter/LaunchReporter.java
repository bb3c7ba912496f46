package com.ralnevan.android.ads.reporter;

import android.content.Context;

/**
 * An {@link Advertiser} that reports the app's launch; TrackingReceiver calls it on the main
 * looper, on the first launch only or on every launch as sendLaunchEventOnFirstLaunchOnly says.
 */
public interface LaunchReporter extends Advertiser {

    public void sendTrackingOnLaunch(Context context);

}
