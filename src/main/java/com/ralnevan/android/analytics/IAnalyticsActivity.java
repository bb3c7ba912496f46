package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
An event reporter tied to an activity's lifecycle: onResume opens a reporting session, onPause
closes it. Forward the activity's lifecycle calls to it.
*/
@PublicAPI
public interface IAnalyticsActivity extends IEventReporter {
    public void onStart();

    public void onStop();

    public void onPause();

    public void onResume();
}
