package com.ralnevan.ww.android.util;

import android.app.AlertDialog;
import android.content.Context;

/** A message with an OK button, for notices and errors the SDK shows. */
public final class MessageDialog {
    private MessageDialog() {
    }

    public static AlertDialog create(Context context, String message) {
        return new AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }

    public static AlertDialog create(Context context, int messageId) {
        return create(context, context.getString(messageId));
    }
}
