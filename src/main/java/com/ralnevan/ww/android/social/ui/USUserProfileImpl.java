/*
 * Default profile handler, used when the launch intent carries none. Tapping the avatar opens the
 * avatar picker with this object as its callback. Saving delegates to the factory's saveProfile
 * and reacts to the outcome with dialogs and a User_Saved broadcast. The picker's choices are
 * action entries followed by badge icon URLs fetched from the server, and its pick handler does
 * nothing.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.ApiResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.ServiceClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.Endpoints;
import com.ralnevan.ww.android.util.MessageDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USUserProfileImpl implements USAvatarPickerActivity.IUSAvatarPickerActivity, USUserProfileContentFactory.IUSUserProfileActivity {
	private static final long serialVersionUID = 1L;


	@Override
	public void onTapIcon(Activity activity,
			USAvatarPickerActivity.IUSAvatarPickerActivity avatarCallback) {
		USAvatarPickerActivity.launch(activity, avatarCallback);
		
	}

	@Override
	public void onSave(final USUserProfileContentFactory controller, String firstName, String lastName,
			String aboutMe, String badgeId) {
		// The session's user is updated first; if the session belongs to another user, the save is
		// reported as an error and nothing is broadcast.
		controller.saveProfile(firstName, lastName, aboutMe, badgeId, new USUserProfileContentFactory.SaveCallback() {			
			@Override
			public void onSuccess(User user) {
				//Make sure service data is updated.
				try {
					Ralnevan.__private.getSession().updateUser(user);
				} catch (com.ralnevan.ww.android.Session.LoggedInWithADifferentUser ex) {
					this.onError(new Error(ErrorMap.LOGGED_IN_WITH_A_DIFFERENT_USER));
					return;
				}
				MessageDialog.create(controller.getContext(), Ralnevan.__private.getStringId("profile_saved")).show();
				Context c = Ralnevan.__private.getContext();
				LocalBroadcastManager l = LocalBroadcastManager.getInstance(c);		
				
				// User_Saved carries the saved user, the profile page name and, when the avatar
				// drawable has a size, a bitmap of it.
				Intent intent = new Intent("User_Saved");
				intent.putExtra("user", user);
				intent.putExtra("page", "profile");
				
				ImageView imgView = (ImageView)controller.findView(Ralnevan.__private.getViewId("userImage"));
				Bitmap bmp = null;
				Drawable drawable = imgView.getDrawable();
				
				// Only render the drawable into a bitmap when it has a positive size
				if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0){
					// Bounds are set to the canvas size so the drawable fills the bitmap; a 128 by
					// 128 drawable yields a 128 by 128 bitmap.
					bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bmp);
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
				}
				if(bmp != null)
					intent.putExtra("bmp", bmp);

				l.sendBroadcast(intent);
			}

			@Override
			public void onError(Error error) {
				// A null or blank description falls back to the generic settings_save_error text.
				if (error.getDescription() == null || error.getDescription().trim().length() == 0) {
					MessageDialog.create(controller.getContext(), Ralnevan.__private.getStringId("settings_save_error")).show();
				} else {
					MessageDialog.create(controller.getContext(), error.getLocalizedDescription()).show();
				}
			}
		});
	}

	@Override
	public ArrayList<String> getAvatarUrls(Activity activity,
			final USAvatarPickerActivity.USAvatarPickerOnGetIconsComplete callback) {
		// The returned list is the same instance passed to callback. choose_camera is inserted
		// ahead of choose_picture when the device has a camera, giving choose_camera,
		// choose_picture; badge URLs follow.
		final ArrayList<String> list = new ArrayList<String>();
		list.add(0,"choose_picture");
		if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			list.add(0,"choose_camera");
		}
		try {
			ServiceClient service = Ralnevan.__private.getNetworkClientFactory().create(1);
			service.setEndpoint(Endpoints.forBadges(Ralnevan.__private.getServerConfig(), Ralnevan.getInstance().getAppKey()));
			HttpRequest request = new HttpRequest();
			request.setMethod("GET");
			service.send(request, new ApiResponseHandler() {
				@Override
				public void onJsonObject(JSONObject response) {
					Logger.debug("RalnevanJsonHttpResponseHandler", "Response: " + response.toString());
					try {
						// Badges come from the first element of the response's list array. A
						// JSONException stops the loop, but callback still gets the entries added
						// so far.
						JSONArray badges = response.getJSONArray("list").getJSONObject(0).getJSONArray("badges");
						
						for (int i = 0; i < badges.length(); i++) {
							String iconUrl = badges.getJSONObject(i).getString("icon_url");
							// Icon URLs beginning with this path on the assets server are left
							// out.
							if (!iconUrl.startsWith("http://" + Ralnevan.getInstance().getServerMode().getAssetsServerUrl() + "/system/badges/icons/000/000/001/small/1.png")) {
								list.add(iconUrl);
							}
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					
					callback.onSuccess(list);	
				}
				
				// A JSON array response only logs; callback is not called on this path.
				@Override
				public void onJsonArray(JSONArray response) {
					Logger.debug("RalnevanJsonHttpResponseHandler", "Response array: " + response.toString());
				}
				
				@Override
				public void onErrorResponse(Error error, JSONObject response) {
					// Error responses and missing credentials still deliver the action entries.
					callback.onSuccess(list);		
				}
			});
		} catch (InvalidCredentialsConfigurationException ex) {
			ex.printStackTrace();	
			callback.onSuccess(list);
		}
		
		return list;
	}

	@Override
	public USAvatarPickerActivity.USAvatarPickerOnPick getAvatarOnPick() {
		// Selections and cancels from the picker are ignored.
		return new USAvatarPickerActivity.USAvatarPickerOnPick() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void onSelect(String url) {
				
			}

			@Override
			public void onCancel() {
				
			}
		};
	}
	
	
}
