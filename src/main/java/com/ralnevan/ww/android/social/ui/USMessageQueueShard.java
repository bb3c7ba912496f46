/*
 * Drains MessageQueueController's shared message queue through a chain of dialogs: each button
 * handler calls showNext, which takes the next message off the queue, so a message shown is not
 * put back. start begins the chain, and an empty queue ends it with onFinished. As an
 * ActivityLifeCycleListener, it dismisses a dialog that is still showing when its activity is
 * destroyed.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralnevan.global.android.MessageQueueController;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ui.ActivityLifeCycleListener;
import com.ralnevan.us.android.data.MessageData;

/**
 * Shows the queued system messages one at a time in a dialog over its activity: "view" opens the
 * message's address, "skip" passes it; either shows the next. When the queue is empty the callback
 * hears onFinished.
 */
public class USMessageQueueShard implements ActivityLifeCycleListener {
    public interface IUSMessageQueueCallback {
        void onFinished();
    }

    private final Activity activity;
    private final IUSMessageQueueCallback callback;
    private AlertDialog dialog;

    public USMessageQueueShard(Activity activity, IUSMessageQueueCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start() {
        showNext();
    }

    private void showNext() {
        // Cleared first so that, once the queue is empty, onDestroy finds no dialog to dismiss.
        dialog = null;
        final MessageData message = MessageQueueController.getInstance().getMessageQueue().poll();
        if (message == null) {
            callback.onFinished();
            return;
        }
        // Not cancelable, so back or a touch outside cannot close a message; only a button moves
        // the chain on.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle(message.getTitle())
            .setMessage(message.getMessage())
            .setCancelable(false)
            .setNegativeButton(Ralnevan.__private.getStringId("systemmessage_alert_skip_button"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        showNext();
                    }
                });
        // The view button appears only for a non-empty address; otherwise skip is the only way on.
        if (message.getUrl() != null && message.getUrl().length() > 0) {
            builder.setPositiveButton(Ralnevan.__private.getStringId("systemmessage_alert_view_button"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The address opens in another activity while the next message is already
                        // shown here.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.getUrl())));
                        showNext();
                    }
                });
        }
        dialog = builder.show();
    }

    @Override
    public void onDestroy() {
        // Only a dialog still showing is dismissed; the messages not yet shown stay on the queue.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
