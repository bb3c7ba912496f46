/*
 * Builds and at once shows alert dialogs whose texts come from the Resources string table, handing
 * each button click to the caller's listener. With setCancelable(false), neither the back key nor
 * a touch outside closes them, so pressing a button is the only way to dismiss one.
 */
package jp.obdelor.webqroom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialogs {
  public static void showOneButtonDialog(final Context context,
      final DialogInterface.OnClickListener onClickListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(Resources.Strings.Dialogs_4)
        .setMessage(Resources.Strings.Dialogs_5).setCancelable(false)
        .setPositiveButton(Resources.Strings.Dialogs_6, onClickListener);

    AlertDialog alert = builder.create();
    alert.show();
  }

  public static void showTwoButtonDialog(final Context context,
      DialogInterface.OnClickListener listener1,
      DialogInterface.OnClickListener listener2) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Unlike the one-button dialog, this one sets no title.
    builder.setMessage(Resources.Strings.Dialogs_1).setCancelable(false)
        .setPositiveButton(Resources.Strings.Dialogs_2, listener1)
        .setNegativeButton(Resources.Strings.Dialogs_3, listener2);
    AlertDialog alert = builder.create();
    alert.show();
  }
}
