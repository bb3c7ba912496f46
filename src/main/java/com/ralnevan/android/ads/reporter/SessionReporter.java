package com.ralnevan.android.ads.reporter;

import android.content.Context;

/**
 * A reporter that brackets the app's session: start when it begins, stop when it ends.
 */
public interface SessionReporter {

    public void start(Context context);

    public void stop(Context context);

}
