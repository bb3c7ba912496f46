package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ralnevan.global.android.DialogHelper;
import com.ralnevan.global.android.Ralnevan;

/**
 * The debit flow's dialogs: loading, the confirm dialog (item, price, balance) and the dialog
 * that offers coins when the balance is short. One flow runs at a time, so one of each is kept.
 */
final class DebitDialog {
    private static Dialog loadingDialog;
    private static Dialog confirmDialog;
    private static Dialog purchaseDialog;

    private DebitDialog() {
    }

    static void showLoadingDialog(Activity activity) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(string(activity, "loading_data"));
        dialog.setCancelable(false);
        dialog.show();
        loadingDialog = dialog;
    }

    static void dismissLoadingDialog(Activity activity) {
        loadingDialog = dismiss(loadingDialog);
    }

    /** Asks to buy the items at their price (unit price x quantity), showing the balance. */
    static void showConfirmDialog(Activity activity, BillingItem item, ItemData data, int balance,
                                  DialogInterface.OnClickListener authorize, DialogInterface.OnClickListener cancel) {
        dismissLoadingDialog(activity);
        dismissConfirmDialog(activity);
        String message = string(activity, "purchase_item_message")
                .replace("__item__", data.getName())
                .replace("__quantity__", String.valueOf(item.getQuantity()))
                .replace("__price__", String.valueOf(Math.abs(data.getPrice()) * item.getQuantity()))
                .replace("__balance__", String.valueOf(balance));
        confirmDialog = DialogHelper.getInstance().showConfirmDialog(activity, string(activity, "purchase_item_title"),
                message, string(activity, "purchase"), activity.getString(android.R.string.cancel), authorize, cancel);
    }

    static void dismissConfirmDialog(Activity activity) {
        confirmDialog = dismiss(confirmDialog);
    }

    /** Tells the balance is short and offers to get coins. */
    static void showPurchaseDialog(Activity activity, DialogInterface.OnClickListener getCoins,
                                   DialogInterface.OnClickListener cancel) {
        dismissPurchaseDialog(activity);
        purchaseDialog = DialogHelper.getInstance().showConfirmDialog(activity, string(activity, "need_more_coins"),
                string(activity, "need_more_coins_msg"), string(activity, "get_coins"), activity.getString(android.R.string.cancel),
                getCoins, cancel);
    }

    static void dismissPurchaseDialog(Activity activity) {
        purchaseDialog = dismiss(purchaseDialog);
    }

    private static Dialog dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return null;
    }

    private static String string(Activity activity, String name) {
        return activity.getString(Ralnevan.__private.getStringId(name));
    }
}
