package com.ralnevan.global.android.bank;

import android.os.Bundle;

import com.ralnevan.global.android.ui.ShardHostActivity;

/**
 * Runs a debit flow for a caller without a lifecycle emitter: extra "transactionId" continues that
 * transaction, extras "item" (a BillingItem) and "comment" create one. It closes when the flow ends.
 */
public class DebitTransactionActivity extends ShardHostActivity {
    /** The flow's outcome; its ordinal travels as the broadcast's "result". */
    public enum Result {OK, CANCEL, ERROR}

    private DebitTransactionShard shard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebitTransactionShard.OnShardFinishedListener done = new DebitTransactionShard.OnShardFinishedListener() {
            @Override
            public void onShardFinished(DebitTransactionShard finished) {
                finish();
            }
        };
        String transactionId = getIntent().getStringExtra("transactionId");
        if (transactionId != null) {
            shard = new DebitContinueTransactionShard(this, transactionId, Debit.getAnalytics(), done);
        } else {
            shard = new DebitCreateTransactionShard(this, (BillingItem) getIntent().getSerializableExtra("item"),
                    getIntent().getStringExtra("comment"), Debit.getAnalytics(), done);
        }
        setShard(shard);
        super.onCreate(savedInstanceState);
        shard.start();
    }
}
