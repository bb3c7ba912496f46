package com.w3i.advertiser;

import android.app.Activity;

import com.w3i.common.Log;

import org.OpenUDID.OpenUDID_manager;

/**
 * Controls the sending of Advertiser Data (Reports Service calls). This is
 * meant to be called directly from an application, and sits on top of the other
 * Advertiser classes.
 */
public class W3iConnect {
	/**
	 * Constructs an object to facilitate calls to the Advertiser Service to
	 * track Application Run and/or Actions Taken and to initialize the
	 * Advertiser Service. Passing in an activity sets the context for use with
	 * shared preferences, network connection, <br>
	 * 
	 * @param activity
	 *            Activity launched as the main activity
	 * @param enableLogging
	 *            Boolean value to set whether logging should be enabled for
	 *            debugging purposes.
	 * @param advListener
	 *            W3iAdvertiser listener to receive callback when
	 *            communication with the server is complete.
	 */
	public W3iConnect(Activity activity, boolean enableLogging,
			W3iAdvertiser advListener) {
		if(activity == null)
			Log.d("Context cannot be null in the W3iConnect constructor.");
		// The application context is kept instead of the activity, so shared data does not hold
		// the activity after it finishes.
		AdvertiserSharedData.setContext(activity.getApplicationContext());
		// A null listener is accepted; the shorter constructors pass null.
		AdvertiserSharedData.setListener(advListener);
		// User set Logging Preferences
		enableLogging(enableLogging);
		// Obtain OpenUDID with latest sync service
		OpenUDID_manager.sync(activity);

	}

	/**
	 * Constructs an object to facilitate calls to the Advertiser Service to
	 * track Application Run and/or Actions Taken and to initialize the
	 * Advertiser Service. Passing in an activity sets the context for use with
	 * shared preferences, network connection, <br>
	 * Without a W3iAdvertiser listener, you will not receive a call when the
	 * request to the server has completed.
	 * 
	 * @param activity
	 *            Activity launched as the main activity
	 * @param enableLogging
	 *            Boolean value to set whether logging should be enabled for
	 *            debugging purposes.
	 */
	public W3iConnect(Activity activity, boolean enableLogging) {
		this(activity, enableLogging, null);
	}

	/**
	 * Constructs an object to facilitate calls to the Advertiser Service to
	 * track Application Run and/or Actions Taken and to initialize the
	 * Advertiser Service. Passing in an activity sets the context for use with
	 * shared preferences, network connection, <br>
	 * Without a W3iAdvertiser listener, you will not receive a call when the
	 * request to the server has completed.
	 * 
	 * @param activity
	 *            Activity launched as the main activity
	 */
	public W3iConnect(Activity activity) {
		this(activity, false, null);
	}

	private enum OperationType {
		APP_WAS_RUN, ACTION_TAKEN, APP_WAS_RUN_V2
	}

	/**
	 * Constructs a new AdvertiserRequestManager.
	 */
	private AdvertiserRequestManager createAdvertiser() {
		// A new request manager is created for each operation; none is kept between calls.
		return new AdvertiserRequestManager();
	}

	/**
	 * (optional) Sets the listener to be triggered after the completion of the
	 * server call.
	 * 
	 * @param advListener
	 *            Callback to be triggered after server completion for
	 *            controlling further application operations
	 */
	public W3iConnect setW3iAdvertiser(W3iAdvertiser advListener) {
		AdvertiserSharedData.setListener(advListener);
		// Returns this so calls can be chained, as enableLogging does.
		return this;
	}

	/**
	 * Helper method to retrieve network connection availability, verify
	 * application and action IDs, and launch the operation on the server.
	 * 
	 * @param id
	 *            Could be either the Application Id or the Action Taken Id
	 * @param operationType
	 *            APP_WAS_RUN, APP_WAS_RUN_V2 or ACTION_TAKEN
	 */
	private void launchServerOperation(int id, OperationType operationType) {
		try {
			// Obtain the Device status
			boolean connected = NetworkConnectionManager.getInstance(
					AdvertiserSharedData.getContext()).isConnected();
			// With no connection the operation is dropped, not queued, and only logged.
			if (!connected) {
				Log.i("Internet Connection Status: No Internet Connection.");
			} else {
				// Zero passes this check; only negative ids are rejected.
				if (id < 0) {
					// Application ID should be a positive value
					Log.e("Invalid ApplicationId or ActionId: id must be a positive value. "
                            + id);
				} else {

					// Check operation type received and execute accordingly
					switch (operationType) {
					case APP_WAS_RUN:
						createAdvertiser().appWasRun(id);
						Log.i("Application ID: " + id);
						break;
					case ACTION_TAKEN:
						createAdvertiser().actionTaken(id);
						Log.i("Action ID: " + id);
						break;
					case APP_WAS_RUN_V2:
						createAdvertiser().appWasRunV2(id);
						Log.i("Application ID: " + id);
						break;
					}

				}
			}
		} catch (Exception e) {
			// Any failure, from networking or the request manager, ends here and is only logged,
			// so callers never see an exception.
			Log.e("Unexpected exception in module appWasRun: " + e);
		}

	}

	/**
	 * Initializes the params for tracking Application Run Calls.
	 * 
	 * @param applicationId
	 *            Unique identifier which identifies the app in which you will
	 *            receive revenue through ad campaigns
	 */
	public void appWasRun(int applicationId) {
		Log.d("AppWasRun clicked");
		try {
			// The public appWasRun sends APP_WAS_RUN_V2, so the run is reported through
			// appWasRunV2.
			launchServerOperation(applicationId, OperationType.APP_WAS_RUN_V2);
		} catch (Exception e) {
			// A second catch at the entry point, in addition to the one inside
			// launchServerOperation.
			Log.e("There was an unexpected error in the AppWasRun operation and was intercepted at the top level.");
		}
	}

	/**
	 * Initializes the params for tracking Action Taken
	 * 
	 * @param actionId
	 *            Unique identifier which records your engaging Actions
	 */
	public void actionTaken(int actionId) {
		try {
			launchServerOperation(actionId, OperationType.ACTION_TAKEN);
		} catch (Exception e) {
			Log.e("There was an unexpected error in the ActionTaken operation and was intercepted at the top level.");
		}
	}

	/**
	 * 
	 * Enables Logging with one line of code. Once enabled, server messages and
	 * important information will be logged to the LogCat.
	 */
	public W3iConnect enableLogging(boolean debugLogging) {
		// The flag goes to the shared Log class, so it applies to all logging that class does, not
		// only to this instance.
		Log.enableLogging(debugLogging);
		return this;
	}

}
