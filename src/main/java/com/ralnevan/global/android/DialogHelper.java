package com.ralnevan.global.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Shows the SDK's plain dialogs. */
public final class DialogHelper {
    private static final DialogHelper instance = new DialogHelper();

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        return instance;
    }

    /**
     * A confirm dialog with an ok and a cancel button; it can't be dismissed otherwise, so exactly
     * one of the two listeners hears the answer.
     */
    public AlertDialog showConfirmDialog(Context context, String title, String message, String ok, String cancel,
                                         DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnClickListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, cancelListener)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
