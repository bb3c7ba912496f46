/*
 * Opens the user profile screen and relays its result. launch registers a one-shot receiver keyed
 * by a random response id and packs the user and flags into an intent. It then either starts this
 * activity or, when the calling activity has a lifecycle emitter, shows a USUserProfileTabShard in
 * place. The activity itself only hosts that shard and finishes when it closes.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;
import com.ralnevan.global.android.ui.ShardHostActivity;
import com.ralnevan.global.android.util.Ref;
import com.ralnevan.us.android.data.MBUParcelableUser;
import com.ralnevan.us.android.data.MBUUser;

import java.util.UUID;

public class USUserProfileTabActivity extends ShardHostActivity {
	
	/**
	 * Base name of the result broadcast; receivers listen on it plus .Result.
	 */
	public static String getResultAction() {
		return "com.ralnevan.ww.android.social.ui.USUserProfileTabActivity";
	}
	
	/**
	 * Use this method to launch the user profile screen.
	 */
	public static void launch(final Activity activity, final MBUUser user, final boolean currentUser,String page, final IRalnevanHttpResponseHandler.OnOpenUserProfileResponseHandler handler) {
		// Tags this launch so its receiver can tell its own result from those of other profile
		// screens.
		final String responseId = UUID.randomUUID().toString();

		IntentFilter filter = new IntentFilter(USUserProfileTabActivity.getResultAction() + ".Result");
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, final Intent intent) {
				String responseIdRecd = intent.getStringExtra("responseId");
				USUserProfileTabShard.ResultType resultType = (USUserProfileTabShard.ResultType) intent.getExtras().get("resultType");
				// Results of other launches are ignored; the receiver is removed once its own arrives.
				if (responseIdRecd == null || !responseIdRecd.equals(responseId)) {
					return;
				}
				LocalBroadcastManager.getInstance(Ralnevan.__private.getContext()).unregisterReceiver(this);
				
				// Handler calls run on the launching activity's UI thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Only ERROR and DISMISS reach the handler; other result types do nothing.
						switch (resultType) {
						case ERROR:
							Error error = (Error) intent.getExtras().get("error");
							handler.onError(error);
							break;
						case DISMISS:
							handler.onDismiss();
							break;
						}
					}
				});
			}
		};
		LocalBroadcastManager.getInstance(Ralnevan.__private.getContext()).registerReceiver(receiver, filter);
		
		// The user goes through its JSON form into an MBUParcelableUser so it can travel as an
		// intent extra.
		final Intent intent = new Intent(activity, USUserProfileTabActivity.class)
		.putExtra("user", MBUParcelableUser.createFromJson(user.toJson()))
		.putExtra("currentUser", currentUser)
		.putExtra("page",page)
		.putExtra("responseId", responseId);
		
		ActivityLifeCycleEmitter lifeCycleEmitter = ActivityLifeCycleEmitter.getEmitterForHostActivity(activity);
		if (lifeCycleEmitter == null) {
			activity.startActivity(intent);
		} else {
			// The holder lets the close listener reach the shard, which does not exist yet when
			// the listener is created; on close, the shard stops receiving lifecycle events.
			final Ref<USUserProfileTabShard> listenerRef = new Ref<USUserProfileTabShard>();
			listenerRef.value = new USUserProfileTabShard(activity, intent, new USUserProfileTabShard.CloseListener() {
				
				@Override
				public void onClosed() {
					lifeCycleEmitter.removeListener(listenerRef.value);
				}
			});
			
			listenerRef.value.show();
			lifeCycleEmitter.addListener(listenerRef.value);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		USUserProfileTabShard shard = new USUserProfileTabShard(this, getIntent(), new USUserProfileTabShard.CloseListener() {
			
			@Override
			public void onClosed() {
				finish();
			}
		});
		
		// Set before super.onCreate, so the base class's onCreate already has the shard.
		setShard(shard);
		
		super.onCreate(savedInstanceState);
	}
}
