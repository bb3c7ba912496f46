/*
 * Provides an indeterminate spinner dialog that the user cannot cancel, with its message looked up
 * by the resource name please_wait. Callers create it through newInstance and close it with
 * dismissDialog.
 */
package com.ralnevan.ww.android.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Window;

public final class WaitDialogFragment extends DialogFragment {
	public WaitDialogFragment(){
        // Set in the constructor, so every instance ignores back presses and outside touches as
        // ways to cancel.
        setCancelable(false);
    }
	
	public static WaitDialogFragment newInstance() {
        return new WaitDialogFragment();
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		// The string id is resolved by name at runtime through ResourceLookup rather than from a
		// generated R constant.
		String message = getString(ResourceLookup.getResourceId(getActivity(),
				"please_wait"));
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		// The request comes before the dialog is returned and shown, since window features must be
		// requested before its content is set.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Swallow the search key so it cannot interrupt the wait dialog
				if (KeyEvent.KEYCODE_SEARCH == keyCode) {
					return true;
				}
				return false;
			}

		});
		return progressDialog;
	}

	public void dismissDialog() {
		super.onDismiss(null);
	}
}
