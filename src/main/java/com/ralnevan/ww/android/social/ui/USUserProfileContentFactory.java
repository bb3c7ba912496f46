/*
 * Builds the profile tab's view from the launch intent and runs its saves. createTabContent
 * inflates the layout and fills the name and about-me fields from the intent's user. For the
 * current user it wires the avatar, the save button and text watchers to the
 * IUSUserProfileActivity handler; other users get read-only fields. saveProfile shows a progress
 * dialog, uploads a changed avatar first, then calls sendProfileUpdate; a result broadcast on the
 * tab activity's result action also dismisses that dialog. A tab-change broadcast for the profile
 * page either saves the form or resets it to the stored user.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.graphics.ImageOptions;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.network.ApiResponseHandler;
import com.ralnevan.ww.android.network.FileUploader;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.ServiceClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.Endpoints;
import com.ralnevan.ww.android.network.util.ImageLoader;
import com.ralnevan.ww.android.network.util.RequestParams;

import java.io.File;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class USUserProfileContentFactory implements TabHost.TabContentFactory{
	/**
	 * Receives the outcome of saveProfile; the wrapper built there dismisses the progress dialog
	 * before forwarding either call.
	 */
	public interface SaveCallback {
		public void onSuccess(User user);
		public void onError(Error error);
	}

	
	/**
	 * Gates the text watchers' UserChangedSettings broadcast; the reset branch of the tab-change
	 * receiver sets it false while it rewrites the fields, then sets it back to true.
	 */
	boolean notifyOnChange = true;
	Activity activity = null;
	Intent intent = null;
	IUSUserProfileActivity profileInterface;
	/**
	 * The user last bound by createTabContent; the reset branch, saveProfile and sendProfileUpdate
	 * all read it, so they need createTabContent to have run with a non-null user first.
	 */
	MBUUser user;
	View contentView = null;
	/**
	 * Read from the intent's currentUser extra, false when absent; it decides whether the form is
	 * editable.
	 */
	Boolean currentUser;
	private ProgressDialog progressDialog;
	/**
	 * Passed to onSave as the badge id. It holds the user's thumbnail URL after binding or reset,
	 * and stays empty when the intent user has no thumbnail URL.
	 */
	String avatarUrl  = "";
	/** The result and tab-change receivers, unregistered by release when the screen closes. */
	private BroadcastReceiver resultReceiver;
	private BroadcastReceiver tabChangeReceiver;
	/**
	 * Listens on the tab activity's result action plus .Result, the same broadcast launch waits
	 * for; any such result dismisses and clears a showing progress dialog.
	 */
	USUserProfileContentFactory(Activity activity, Intent intent)
	{
		this.activity = activity;
		this.intent = intent;
		IntentFilter filter = new IntentFilter(USUserProfileTabActivity.getResultAction() + ".Result");
		LocalBroadcastManager.getInstance(activity).registerReceiver(resultReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Cleared even when not showing, so the save callbacks' null checks skip a second
				// dismiss.
				progressDialog = null;
			}
		}, filter);
	}
	
	/** Unregisters the receivers, once the screen has sent its result. */
	final void release() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(resultReceiver);
		if (tabChangeReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(tabChangeReceiver);
		}
	}
	
	/**
	 * contentView is null until createTabContent has run.
	 */
	public final View findView(int id) {
		return contentView.findViewById(id);
	}
		
	public final Context getContext() {
		return activity;
	}
	

	@Override
	public View createTabContent(String tag) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layout, view, drawable and string ids are all resolved by name through
		// Ralnevan.__private.
		int profileLayout = Ralnevan.__private.getLayoutId("ralnevan_userprofile");
		contentView = inflater.inflate(profileLayout, null);
		
		TextView linkText=(TextView)contentView.findViewById(Ralnevan.__private.getViewId("customerSupportLink"));
		// The link text is read back from the layout and parsed as HTML so its markup renders; the
		// cast requires getText to return a String.
		linkText.setText(Html.fromHtml((String)linkText.getText()));
		linkText.setOnClickListener(new View.OnClickListener() {
		     
		    @Override
		    public void onClick(View v) {
		    	
		    	final Uri CUSTOMER_SUPPORT_URI = Uri.parse("http://support.example/home");
		    	activity.startActivity(new Intent(Intent.ACTION_VIEW, CUSTOMER_SUPPORT_URI));
		    }
		    });
		
		//Bind all data in the intent to the UI
		MBUUser user = (MBUUser) intent.getParcelableExtra("user");
		currentUser = intent.getBooleanExtra("currentUser", false);
		profileInterface = (IUSUserProfileActivity) intent.getSerializableExtra("profile_interface");
		
		// With no handler in the intent, USUserProfileImpl serves as the default.
		if (profileInterface == null) {
			profileInterface = new USUserProfileImpl();	
		}
		
		//register listener for tab change
		IntentFilter f = new IntentFilter();
		f.addAction("UserProfileTabChanged");
		
		// Acts only on UserProfileTabChanged broadcasts whose page extra is profile. With save
		// true it sends the field texts to onSave as the Save button would; otherwise it restores
		// the fields and avatar from this.user.
		BroadcastReceiver r = new BroadcastReceiver() {	
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("profile".equals(intent.getStringExtra("page"))) {
					//If we are saving anything, do the save
					if (intent.getBooleanExtra("save", false)) {
						String bio = ((EditText) contentView.findViewById(Ralnevan.__private.getViewId("comment"))).getText().toString();
						String firstName = ((EditText) contentView.findViewById(Ralnevan.__private.getViewId("firstName"))).getText().toString();
						// The fields go to onSave in its parameter order: first name, last name,
						// about me.
						String lastName = ((EditText) contentView.findViewById(Ralnevan.__private.getViewId("lastName"))).getText().toString();	
						profileInterface.onSave(USUserProfileContentFactory.this, firstName, lastName, bio, avatarUrl);
					} else {
						// Muted first so the setText calls below do not trigger the text watchers'
						// broadcast.
						notifyOnChange = false;
						//reset all the form fields to the original value however we don't want to trigger
						//the user of this form that we changed things so we skip the onChange handlers
						((EditText) contentView.findViewById(Ralnevan.__private.getViewId("comment"))).setText(USUserProfileContentFactory.this.user.getAboutMe());
						((EditText) contentView.findViewById(Ralnevan.__private.getViewId("firstName"))).setText(USUserProfileContentFactory.this.user.getFirstName());
						((EditText) contentView.findViewById(Ralnevan.__private.getViewId("lastName"))).setText(USUserProfileContentFactory.this.user.getLastName());
						avatarUrl = USUserProfileContentFactory.this.user.getThumbnailUrl();

						ImageView imageView = (ImageView) contentView.findViewById(Ralnevan.__private.getViewId("userImage"));
						// An empty thumbnail URL shows the bundled no_user_icon; a non-empty one
						// is loaded with that icon as the placeholder.
						if (avatarUrl.compareTo("") != 0) {
							ImageLoader dataLoader = new ImageLoader();
							ImageOptions cfg = new ImageOptions(128,0);
							Bitmap b = BitmapFactory.decodeResource(activity.getResources(), Ralnevan.__private.getDrawableId("no_user_icon"));
							dataLoader.load(avatarUrl,imageView,b,cfg);
						} else {
							imageView.setImageResource(Ralnevan.__private.getDrawableId("no_user_icon"));						
						}
						notifyOnChange = true;
					}
				}
			}
		};
		
		Context c = Ralnevan.__private.getContext();
		// The tab-change receiver is registered only when a Ralnevan context exists. Without one,
		// save and reset requests from tab changes are never seen.
		if (c != null) {
			LocalBroadcastManager l = LocalBroadcastManager.getInstance(c);		
			if (l != null) {
				l.registerReceiver(r, f);
				tabChangeReceiver = r;
			}
		}

		// The local user read from the intent shadows the field here; with no user extra, no
		// fields, buttons or avatar are bound.
		if (null != user) {
			
			new StringBuilder("User Data\n- id: ").append(user.getId())
					.append("\n- Nick: ").append(user.getNickname())
					.append("\n- Name: ").append(user.getDisplayName())
					.append("\n- About: ").append(user.getAboutMe())
					.append("\n- Icon: ").append(user.getThumbnailUrl())
					.append(" / ").append(user.getBadgeId())
					.append("\n- current user: ").append(currentUser ? "Yes" : "No");
			Logger.noOp();
			
			((TextView)contentView.findViewById(Ralnevan.__private.getViewId("username"))).setText(user.getNickname());
			EditText firstName = (EditText) contentView.findViewById(Ralnevan.__private.getViewId("firstName"));
			EditText lastName = (EditText) contentView.findViewById(Ralnevan.__private.getViewId("lastName"));
			EditText comment = (EditText) contentView.findViewById(Ralnevan.__private.getViewId("comment"));

			firstName.setText(user.getFirstName());
			lastName.setText(user.getLastName()); 
			comment.setText(user.getAboutMe());
			

			Button save = (Button) contentView.findViewById(Ralnevan.__private.getViewId("saveButton"));
			//Only the current user can edit; other profiles are shown read-only
			if (currentUser) {
				// Tapping the avatar or the change button hands the activity and the handler to
				// onTapIcon; the cast requires the handler to also implement
				// IUSAvatarPickerActivity, as USUserProfileImpl does.
				View.OnClickListener avatarClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						profileInterface.onTapIcon(activity, (USAvatarPickerActivity.IUSAvatarPickerActivity)profileInterface);
					}
				};
				
				((ImageView) contentView.findViewById(Ralnevan.__private.getViewId("userImage"))).setOnClickListener(avatarClickListener);
				((Button) contentView.findViewById(Ralnevan.__private.getViewId("changeButton"))).setOnClickListener(avatarClickListener);
				// Reads the three fields at click time and passes the current avatarUrl as the
				// badge id.
				save.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						String bio = comment.getText().toString();
						String newFirstName = firstName.getText().toString();
						String newLastName = lastName.getText().toString();	
						profileInterface.onSave(USUserProfileContentFactory.this, newFirstName, newLastName, bio, avatarUrl);
					}
				});
				// Any edit to the three fields broadcasts UserChangedSettings unless
				// notifyOnChange is false.
				final TextWatcher changedListener = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {	
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (notifyOnChange) {
							LocalBroadcastManager.getInstance(Ralnevan.__private.getContext()).sendBroadcast(new Intent("UserChangedSettings"));
						}
					};
				};
				
				firstName.addTextChangedListener(changedListener);
				lastName.addTextChangedListener(changedListener);
				comment.addTextChangedListener(changedListener);
			} else {
				((Button) contentView.findViewById(Ralnevan.__private.getViewId("changeButton"))).setVisibility(View.GONE);
				// Other users' profiles hide both buttons and make the fields non-focusable,
				// non-clickable and transparent, so they read as plain text.
				save.setVisibility(View.GONE);
				firstName.setFocusable(false);
				firstName.setClickable(false);
				firstName.setBackgroundColor(Color.TRANSPARENT);
				lastName.setFocusable(false);
				lastName.setClickable(false);
				lastName.setBackgroundColor(Color.TRANSPARENT);
				comment.setFocusable(false);
				comment.setClickable(false);
				comment.setBackgroundColor(Color.TRANSPARENT);
			}
			
			String thumbnailUrl = user.getThumbnailUrl() ;
			ImageView imageView = (ImageView) contentView.findViewById(Ralnevan.__private.getViewId("userImage"));
			// A non-empty URL is loaded and stored in avatarUrl only when this object is not the
			// one already bound, so binding the same object again does not reload it. On the first
			// call this.user is null, so the load runs; an empty URL shows no_user_icon.
			if (thumbnailUrl.compareTo("") != 0 && this.user != user) {
				avatarUrl = thumbnailUrl;
				ImageLoader dataLoader = new ImageLoader();
				ImageOptions cfg = new ImageOptions(128,0);
				Bitmap b = BitmapFactory.decodeResource(activity.getResources(), Ralnevan.__private.getDrawableId("no_user_icon"));
				dataLoader.load(thumbnailUrl,imageView,b,cfg);
			} else if (thumbnailUrl.compareTo("") == 0) {
				imageView.setImageResource(Ralnevan.__private.getDrawableId("no_user_icon"));
			}
			// Stored last, so the comparison above sees the previously bound user.
			this.user = user;
			
		}

		return contentView;
	}

	/**
	 * Handler carried in the intent as a serializable extra. onSave receives this factory so it
	 * can call saveProfile, and its last argument is the avatar value, either a URL or an image
	 * file path.
	 */
	public interface IUSUserProfileActivity extends Serializable {
		public void onTapIcon(Activity activity, USAvatarPickerActivity.IUSAvatarPickerActivity avatarCallback);
		public void onSave(USUserProfileContentFactory controller, String firstName, String lastName, String aboutMe, String badgeId);	
	}
	
	/**
	 * Sends PUT /<user id>. Null text values are sent as empty strings; badgeId is sent as
	 * given. Only a JSON object response counts as success. A JSON array maps to an
	 * unexpected-response error, a transport failure to network unavailable, and missing
	 * credentials to not initialized.
	 */
	private void sendProfileUpdate(String firstName, String lastName, String aboutMe, String badgeId, final SaveCallback callback) {
		try {
			// The request path uses the id of the user bound by createTabContent.
			ServiceClient service = Ralnevan.__private.getNetworkClientFactory().create(1);
			service.setEndpoint(Endpoints.forUserProfile(Ralnevan.__private.getServerConfig(), Ralnevan.getInstance().getAppKey()));
			
			HttpRequest request = new HttpRequest();
			request.setMethod("PUT");
			request.setPath("/" + user.getId());
			RequestParams params = new RequestParams();
			params.put(MBUUser.Field.BADGE_ID.getKey(), badgeId);
			params.put(MBUUser.Field.FIRST_NAME.getKey(), firstName == null ? "" : firstName);
			params.put(MBUUser.Field.LAST_NAME.getKey(), lastName == null ? "" : lastName);
			params.put(MBUUser.Field.ABOUT_ME.getKey(), aboutMe == null ? "" : aboutMe);
			// The user object takes the raw arguments, not the empty-string substitutes: after
			// success it receives null where null was passed.
			request.setBody(params);
			service.send(request, new ApiResponseHandler() {		
				@Override
				public void onJsonObject(JSONObject response) {
					Logger.debug("RalnevanJsonHttpResponseHandler", "Success! Response: " + response.toString());
					
					user.setAboutMe(aboutMe);
					user.setFirstName(firstName);
					user.setLastName(lastName);
					// The badge id becomes the stored thumbnail URL, so after an avatar upload the
					// value that upload returned is kept.
					user.setThumbnailUrl(badgeId);
					callback.onSuccess(user);
				}

				@Override
				public void onErrorResponse(Error error, JSONObject response) {
					callback.onError(error);
				}
				
				@Override
				public void onJsonArray(JSONArray response) {
					callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
				}	
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE));
				}
			});
		} catch (InvalidCredentialsConfigurationException ex) {
			ex.printStackTrace();
			callback.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
		}
	}
	
	/**
	 * Shows a progress dialog, then saves. badgeId must be non-null because equals is called on
	 * it. When it differs from the bound user's thumbnail URL, it is treated as an image file to
	 * upload first, and the upload handler calls sendProfileUpdate. Otherwise the update is sent
	 * at once.
	 */
	final void saveProfile(final String firstName, final String lastName, final String aboutMe, final String badgeId, final SaveCallback callback) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(Ralnevan.__private.getStringId("please_wait"));
		progressDialog.setMessage(activity.getString(Ralnevan.__private.getStringId("saving")));
		progressDialog.show();
		
		// Wraps callback so the dialog is dismissed before the caller sees the result.
		final SaveCallback saveCallback = new SaveCallback() {
			@Override
			public void onSuccess(User user) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				callback.onSuccess(user);
			}
			
			@Override
			public void onError(Error error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				callback.onError(error);
			}
		};
		
		ApiResponseHandler handler = new ApiResponseHandler() {
			@Override
			public void onText(String response) {
				// A text reply starting with { keeps the original badgeId; any other text is taken
				// as the new avatar value. For example, a plain URL reply is sent as the badge id
				// and ends up as the user's thumbnail URL.
				if (response.startsWith("{")) {
					sendProfileUpdate(firstName, lastName, aboutMe, badgeId, saveCallback);
				} else {
					sendProfileUpdate(firstName, lastName, aboutMe, response, saveCallback);
				}
			}
			
			@Override
			public void onJsonObject(JSONObject response) {
				sendProfileUpdate(firstName, lastName, aboutMe, badgeId, saveCallback);
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				// Upload failures skip saveCallback, so the dialog is dismissed here directly.
				callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
			}
			
			@Override
			public void onErrorResponse(Error error, JSONObject response) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				callback.onError(error);
			}
		};
				
		if (!badgeId.equals(user.getThumbnailUrl())) {
			try {
				ServiceClient service = Ralnevan.__private.getNetworkClientFactory().create(1);
				service.setEndpoint(Endpoints.forAvatarUpload(Ralnevan.__private.getServerConfig(), Ralnevan.getInstance().getAppKey()));
				
				File img = new File(badgeId);
								
				FileUploader fileUploader = new FileUploader(service, user.getId(), img, handler);
	        	// The handler was also given to the constructor, so both upload paths report to
	        	// it.
	        	if(!badgeId.startsWith("/data/data/")) {
	        		fileUploader.upload(handler);
	        	}
	        	else{
	        		fileUploader.uploadLocalFile();
	        	}
			} catch (InvalidCredentialsConfigurationException ex) {
				// Missing credentials reach the handler's error branch, which dismisses the dialog
				// and reports not initialized.
				handler.onErrorResponse(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED), null);
			}
		} else {
			sendProfileUpdate(firstName, lastName, aboutMe, badgeId, saveCallback);
		}
			
	}
	
}
