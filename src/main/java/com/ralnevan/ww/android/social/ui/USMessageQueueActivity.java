package com.ralnevan.ww.android.social.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.ui.ShardHostActivity;

/**
 * Hosts USMessageQueueShard for a game activity without a lifecycle emitter. When the queue is
 * shown through it sends MessageQueueController's "FINISH_INTENT_FILTER" and closes.
 */
public class USMessageQueueActivity extends ShardHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        USMessageQueueShard shard = new USMessageQueueShard(this, new USMessageQueueShard.IUSMessageQueueCallback() {
            @Override
            public void onFinished() {
                LocalBroadcastManager.getInstance(USMessageQueueActivity.this)
                    .sendBroadcast(new Intent("FINISH_INTENT_FILTER"));
                finish();
            }
        });
        setShard(shard);
        super.onCreate(savedInstanceState);
        shard.start();
    }
}
