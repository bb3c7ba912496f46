/*
 * Sends push notifications to a user and reads or sets whether the current user accepts them. Each
 * public method delegates to a matching __private helper, which checks the session and then calls
 * RemoteNotificationRequests, and turns the helper's handler results into one status, error and
 * value callback. The __private send methods first assemble a RemoteNotificationPayload from
 * separate fields and paired key and value lists. When the lists cannot be paired they report
 * INVALID_DATA without sending.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.social.RemoteNotificationRequests;

import java.util.List;

@PublicAPI
public class RemoteNotification extends CommonAPIBase {
	/**
	 * The response is null on error and set on success.
	 */
	@PublicAPI
	public interface ISendCallback {
		public void onComplete(SimpleAPIStatus simpleAPIStatus,
				Error error, RemoteNotificationResponse response);
	}

	@PublicAPI
	public interface ISetRemoteNotificationsEnabledCallback {
		public void onComplete(SimpleAPIStatus simpleAPIStatus,
				Error error);
	}

	@PublicAPI
	public interface IGetRemoteNotificationsEnabledCallback {
		/**
		 * userAllowsRemoteNotification is false on error, so callers must check the status first.
		 */
		public void onComplete(SimpleAPIStatus simpleAPIStatus,
				Error error, boolean userAllowsRemoteNotification);
	}

	public static void send(String userId,
			RemoteNotificationPayload payload,
			final ISendCallback callback) {
        // Both outcomes are logged before the callback runs: errors with the throwable, and
        // successes at debug level with the response and its payload.
        __private.sendPayload(
                userId, payload, new com.ralnevan.global.android.social.util.RemoteNotificationSendHandler() {
            @Override
            public void onError(Error error) {
				Logger.errorThrowable("RemoteNotification", "Error: ", error);
                callback.onComplete(SimpleAPIStatus.error, error, null);
			}

			@Override
			public void onComplete(RemoteNotificationResponse response) {
				Logger.debug("RemoteNotification", "Success: "
						+ response
						+ ", payload: " + response.getPayload());
				callback.onComplete(
						SimpleAPIStatus.success, null, response);
			}
		});
	}

	public static void setRemoteNotificationsEnabled(
			boolean enabled,
			final ISetRemoteNotificationsEnabledCallback callback) {
        // Unlike send, neither outcome is logged here.
        __private.setNotificationsEnabled(
                enabled, new com.ralnevan.global.android.social.util.RemoteNotificationsSetEnabledHandler() {
            @Override
            public void onComplete() {
                callback.onComplete(SimpleAPIStatus.success, null);
			}

			@Override
			public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error);
			}
		}
				);
	}

	public static void getRemoteNotificationsEnabled(
			final IGetRemoteNotificationsEnabledCallback cb) {
        __private.fetchRemoteNotificationsEnabled(
                new com.ralnevan.global.android.social.util.RemoteNotificationsEnabledHandler() {
            @Override
            public void onError(Error error) {
                cb.onComplete(SimpleAPIStatus.error, error, false);
			}

			@Override
			public void onComplete(boolean enabled) {
                cb.onComplete(SimpleAPIStatus.success, null, enabled);
			}
		});
	}

	/*
	 * private methods not available in public API.
	 */
	@PrivateAPI
	public static class __private extends CommonAPIBase.__private {
		/**
		 * Builds the payload, stops with INVALID_DATA and a null response when buildPayload
		 * returns null, and otherwise sends through send, so the session gate in sendPayload still
		 * applies.
		 */
		public static void sendNotificationById(String userId,
												String message,
												int badgeValue,
												String soundFilename,
												String collapseKey,
												String style, String iconUrl,
												List<String> extraKeys,
												List<String> extraValues,
												final ISend2Callback callback) {

			RemoteNotificationPayload payload = buildPayload(message,
					badgeValue,
					soundFilename,
					collapseKey,
					style,
					iconUrl,
					extraKeys,
					extraValues);
			if (payload == null) {
				callback.onComplete(SimpleAPIStatus.error,
						new Error(ErrorMap.INVALID_DATA), null);
				return;
			}
			RemoteNotification.send(userId, payload,
					new ISendCallback() {
						@Override
						public void onComplete(SimpleAPIStatus simpleAPIStatus,
								Error error,
								RemoteNotificationResponse response) {
							callback.onComplete(simpleAPIStatus, error, response);
						}
					});
		}

		/**
		 * Same flow as sendNotificationById, but the id is taken from the user, which must be
		 * non-null.
		 */
		public static void sendNotificationToUser(User user,
				String message,
				int badgeValue,
				String soundFilename,
				String collapseKey,
				String style,
				String iconUrl,
				List<String> extraKeys,
				List<String> extraValues,
				final ISend2Callback callback) {
			RemoteNotificationPayload payload = buildPayload(message,
					badgeValue,
					soundFilename,
					collapseKey,
					style,
					iconUrl,
					extraKeys,
					extraValues);

			if (payload == null) {
				callback.onComplete(SimpleAPIStatus.error,
						new Error(ErrorMap.INVALID_DATA), null);
				return;
			}

			RemoteNotification.send(user.getId(), payload,
					new ISendCallback() {
						@Override
						public void onComplete(SimpleAPIStatus simpleAPIStatus,
								Error error,
								RemoteNotificationResponse response) {
							callback.onComplete(simpleAPIStatus, error, response);
						}
					});
		}

		@PrivateAPI
		public static interface ISend2Callback {
			public void onComplete(SimpleAPIStatus simpleAPIStatus,
					Error error, RemoteNotificationResponse response);

		}

		/*
		 * builds the payload; returns null if the extras lists differ in length.
		 */
		private static RemoteNotificationPayload buildPayload(String message,
				int badgeValue,
				String soundFilename,
				String collapseKey,
				String style,
				String iconUrl,
				List<String> extraKeys,
				List<String> extraValues) {

			RemoteNotificationPayload payload = new RemoteNotificationPayload();
			payload.setMessage(message);
			payload.setStyle(style);
			payload.setIconUrl(iconUrl);
			payload.setCollapseKey(collapseKey);
			// Badge and sound are stored as strings by concatenation: a badge of 3 becomes "3",
			// and a null soundFilename becomes the text "null".
			payload.putExtra("badge", "" + badgeValue);
			payload.putExtra("sound", "" + soundFilename);

			// Both lists must be non-null because size is read on each. On a mismatch the partly
			// filled payload is dropped, so the fields set above have no effect.
			if (extraKeys.size() != extraValues.size()) {
				Logger.error("RemoteNotification", "extrasKeys and extrasValues do not have equal length");
				return null;
			}

			// Pairs keys and values by index: keys [a, b] with values [1, 2] add a=1 and then b=2,
			// after badge and sound.
			for (int i = 0; i < extraKeys.size(); i++) {
				payload.putExtra(extraKeys.get(i), extraValues.get(i));
			}
			return payload;
		}

		public static void sendPayload(String userId,
                                RemoteNotificationPayload payload,
                                final com.ralnevan.global.android.social.util.RemoteNotificationSendHandler handler) {
			// hasValidSession comes from CommonAPIBase.__private through this nested class; the
			// early return keeps the handler from being called twice.
			if (!__private.hasValidSession()) {
				Error error = new Error(
						ErrorMap.COMMON_APIINVALID_SESSION);

				Logger.errorThrowable("RemoteNotification", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);

				handler.onError(error);
				return;
			}

            // RemoteNotificationRequests takes credentials, app key and then server config, an
            // order that differs from PeopleRequests.
            RemoteNotificationRequests.send(userId, payload, Ralnevan.__private.getCredentials(), Ralnevan.getInstance().getAppKey(), Ralnevan.__private.getServerConfig(), handler);
        }

		public static void setNotificationsEnabled(boolean enabled,
                                            final com.ralnevan.global.android.social.util.RemoteNotificationsSetEnabledHandler handler) {
			if (!__private.hasValidSession()) {
				Error error = new Error(
						ErrorMap.COMMON_APIINVALID_SESSION);

				Logger.errorThrowable("RemoteNotification", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);

				handler.onError(error);
				return;
			}

            // Same argument order as send, with the enabled flag first.
            RemoteNotificationRequests.setRemoteNotificationsEnabled(enabled,
                    Ralnevan.__private.getCredentials(),
                    Ralnevan.getInstance().getAppKey(),
                    Ralnevan.__private.getServerConfig(),
                    handler);
        }

		/**
		 * Reads the user's current setting; with an invalid session the handler gets onError and
		 * no request is made.
		 */
		public static void fetchRemoteNotificationsEnabled(final com.ralnevan.global.android.social.util.RemoteNotificationsEnabledHandler handler) {
			if (!__private.hasValidSession()) {
				Error error = new Error(
						ErrorMap.COMMON_APIINVALID_SESSION);

				Logger.errorThrowable("RemoteNotification", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);

				handler.onError(error);
				return;
			}

            RemoteNotificationRequests.getRemoteNotificationsEnabled(
                    Ralnevan.__private.getCredentials(),
                    Ralnevan.getInstance().getAppKey(),
                    Ralnevan.__private.getServerConfig(),
                    handler);
        }

	}
}
