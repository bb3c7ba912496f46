package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.content.Intent;

/**
 * A reporter that is handed the INSTALL_REFERRER broadcast TrackingReceiver received.
 */
public interface InstallReporter {

    public void sendTrackingOnInstall(Context context, Intent intent);

}
