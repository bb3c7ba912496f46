package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Hears a host activity's lifecycle, as ActivityLifeCycleEmitter and ShardHostActivity pass it on. */
public interface ActivityLifeCycleListener {
    void onCreate(Bundle savedInstanceState, Activity caller);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onPostCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPostResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onUserLeaveHint();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
