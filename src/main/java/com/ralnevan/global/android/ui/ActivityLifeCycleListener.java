/*
 * Receives a host activity's lifecycle events one at a time. Each method's arguments match the
 * Activity method of the same name, so an implementation can run unchanged in ShardHostActivity or
 * in another activity that forwards its calls.
 */
package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hears a host activity's lifecycle, as ActivityLifeCycleEmitter and ShardHostActivity pass it on.
 * Each callback does nothing unless overridden.
 */
public interface ActivityLifeCycleListener {
    /**
     * Only this callback is given the activity, so an implementation that needs it later must keep
     * it from here.
     */
    default void onCreate(Bundle savedInstanceState, Activity caller) {
    }

    default void onSaveInstanceState(Bundle outState) {
    }

    default void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    default void onPostCreate(Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPostResume() {
    }

    default void onRestart() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onUserLeaveHint() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
