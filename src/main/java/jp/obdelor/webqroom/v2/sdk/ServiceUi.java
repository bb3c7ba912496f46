/*
 * Implements the app's ActivityBridge with the SDK's Service UI calls: bank dialog, friend picker,
 * logout, balance button and community UI. Each method starts an SDK call with an anonymous
 * callback, whose onComplete converts the SDK's status and error through ApiConverters before
 * calling the app-side callback where one is called. logout first shows a confirmation dialog and
 * starts the SDK logout only from that dialog's positive button.
 */
package jp.obdelor.webqroom.v2.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;

import java.util.List;

import jp.obdelor.webqroom.Resources;
import jp.obdelor.webqroom.sdk.ActivityBridge;
import jp.obdelor.webqroom.sdk.PickerRequest;
import jp.obdelor.webqroom.sdk.UserCallback;

public class ServiceUi implements ActivityBridge {
	
	@Override
	public void openBankDialog(Activity activity, final UserCallback callback) {
		Service.openBankDialog(activity, new Service.IOpenBankDialogCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
				PickerRequest dialogStatus;
				// Converts the status inline rather than through toDialogStatus; a null status
				// throws NullPointerException at this switch, whereas toDialogStatus would return
				// null.
				switch (status) {
					case error:
						dialogStatus = PickerRequest.error;
						break;
					case success:
						dialogStatus = PickerRequest.success;
						break;
					default:
							// Reached for any constant other than error and success.
							throw new RuntimeException("Logic error!");
					}
				callback.onResult(dialogStatus, ApiConverters.toError(error));
			}
		});
	}
	
	@Override
	public void openFriendPicker(Activity activity, int maxSelected,
			final ActivityListener listener) {
		// maxSelected is handed to the SDK unchanged as the selection limit.
		Service.openFriendPicker(activity, maxSelected, new Service.IOpenFriendPickerCallback() {
			@Override
			public void onComplete(DismissableAPIStatus status, com.ralnevan.global.android.lang.Error error,
					List<User> selectedFriends, List<User> currentFriendChunk) {
				// The results are converted but not passed on to the listener.
				ApiConverters.toDismissableStatus(status);
				ApiConverters.toError(error);
				ApiConverters.toUsers(selectedFriends);
				ApiConverters.toUsers(currentFriendChunk);
			}
		});
	}
	
	@Override
	public void logout(final Activity activity, final UserCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		// The title, message and button labels come from Resources.Strings entries.
		// setCancelable(false) keeps the back key and outside touches from closing the dialog, so
		// the user has to press one of the two buttons.
		builder.setTitle(Resources.Strings.Dialogs_17)
				.setMessage(Resources.Strings.Dialogs_18)
				.setCancelable(false)
				.setPositiveButton(Resources.Strings.Dialogs_6, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Logout starts only after the positive button is pressed, and its
						// converted status and error then go to callback.
						Service.executeLogout(new Service.IExecuteLogoutCallback() {
							@Override
							public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
								callback.onResult(ApiConverters.toDialogStatus(status), ApiConverters.toError(error));
							}
						});
					}
				})
				.setNegativeButton(Resources.Strings.Dialogs_14, new DialogInterface.OnClickListener() {
					// Declining only closes the dialog; callback is not called, so the caller gets
					// no result in that case.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		AlertDialog alert = builder.create();
		// show returns at once, before any button is pressed, so logout itself returns before the
		// user chooses.
		alert.show();
	}
	
	@Override
	public void getBalanceButton(Activity activity, int width, int height,
			final ActivityCallback callback) {
		// width and height go to the SDK unchanged as the button size. The result is wrapped in a
		// BalanceButtonView, or becomes null if the SDK returns no button.
		Service.getBalanceButton(activity, width, height,
				new Service.IGetBalanceButtonCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
					BalanceButton view) {
				callback.onResult(ApiConverters.toDialogStatus(status),
						ApiConverters.toError(error),
						ApiConverters.toBalanceButtonView(view));
			}
		});
	}
	
	@Override
	public void showCommunityUi(Activity activity, final ActivityRequest request) {
		Service.showCommunityUI(activity, new Service.IShowCommunityUICallback() {
			@Override
			public void onComplete(DismissableAPIStatus status, com.ralnevan.global.android.lang.Error error) {
				// The result is converted but not passed on to the request.
				ApiConverters.toDismissableStatus(status);
				ApiConverters.toError(error);
			}
		});
	}
}
