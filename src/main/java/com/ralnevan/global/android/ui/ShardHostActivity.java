/*
 * Runs a shard inside an activity of its own by forwarding every lifecycle callback to it. Each
 * override calls super first and then the shard, so the framework's work for that stage is already
 * done when the shard runs.
 */
package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An activity that shows one shard (a screen written as an ActivityLifeCycleListener, which can
 * also live inside a game's own activity). Subclasses call setShard before super.onCreate; every
 * lifecycle call is passed on to the shard.
 */
public class ShardHostActivity extends Activity {
    /**
     * Set once by the subclass; it stays null until setShard, and any callback that arrives before
     * then would throw a NullPointerException.
     */
    private ActivityLifeCycleListener shard;

    protected void setShard(ActivityLifeCycleListener shard) {
        this.shard = shard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Because super runs first, the shard's onCreate runs on a fully created activity and can
        // set its content view there.
        super.onCreate(savedInstanceState);
        shard.onCreate(savedInstanceState, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The superclass saves the view hierarchy into outState first; the shard then adds its own
        // entries to the same bundle.
        shard.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only when a saved state exists, so the shard gets no call on a fresh
        // start.
        shard.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        shard.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        shard.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shard.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        shard.onPostResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        shard.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        shard.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        shard.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity is torn down first, then the shard releases what it holds.
        shard.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        shard.onUserLeaveHint();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shard.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shard sees every result returned to this activity, whatever request code started it.
        shard.onActivityResult(requestCode, resultCode, data);
    }
}
