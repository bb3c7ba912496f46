/*
 * Static entry points that fetch users, friend lists and friends-with-game lists from the server
 * through PeopleRequests, plus email friend invites under __private. Most queries come in two
 * forms. The handler form checks the session, collects server config, credentials and app key from
 * Ralnevan, and issues the request. The callback form wraps a handler and flattens its result into
 * one status, error and data call. Local failures reach the same onError path as server failures,
 * so callers get every outcome through one route, and results arrive later rather than as return
 * values.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.social.PeopleRequests;

import java.util.ArrayList;
import java.util.List;

@PublicAPI
public class People extends CommonAPIBase {
	/**
	 * On success the status is success, the error is null and the user is the handler's value; on
	 * failure the error is set and the user is null.
	 */
	@PublicAPI
	public interface IGetCurrentUserCallback {
		public void onComplete(SimpleAPIStatus simpleAPIStatus,
				Error error, User user);
	}

	@PublicAPI
	public interface IGetUserCallback {
		public void onComplete(SimpleAPIStatus simpleAPIStatus,
				Error error, User user);
	}

	@PublicAPI
	public interface IGetUsersCallback {
		public void onComplete(SimpleAPIStatus simpleAPIStatus,
				Error error, List<User> users);
	}

	@PublicAPI
	public interface IGetFriendsCallback {
		/**
		 * On error the list is null and both offset and total are -1, so these numbers are only
		 * meaningful when the status is success.
		 */
		public void onComplete(SimpleAPIStatus simpleAPIStatus,
				Error error, List<User> users, int offset, int total);
	}

	/**
	 * Without a valid session the handler gets COMMON_APIINVALID_SESSION and no request is made. A
	 * credentials configuration failure is reported as RALNEVAN_NOT_INITIALIZED.
	 */
	public static void getCurrentUser(final IRalnevanHttpResponseHandler.OnGetUserResponseHandler handler) {

		// if not login no user
		if (!__private.hasValidSession()) {
			Error error = new Error(
					ErrorMap.COMMON_APIINVALID_SESSION);

			// The log text is a localized string looked up by the resource name invalid_session;
			// the catch below reuses the same text for a configuration failure.
			Logger.errorThrowable("People", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);

			handler.onError(error);
			// Returning here keeps the handler from being called a second time by the request
			// below.
			return;
		}

		try {
			// PeopleRequests takes server config, credentials, app key and then the handler; the
			// RemoteNotification requests use a different order.
			PeopleRequests.getCurrentUser(Ralnevan.__private
					.getServerConfig(), Ralnevan.__private.getCredentials(), Ralnevan
					.getInstance().getAppKey(), handler);
		} catch (InvalidCredentialsConfigurationException e) {
			Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e);
			Logger.errorThrowable("People", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);

			handler.onError(error);
		}
	}

	public static void getCurrentUser(final IGetCurrentUserCallback callback) {
		// Adapts the two-method handler to one callback: onComplete maps to success with a null
		// error, and onError maps to error with a null user.
		IRalnevanHttpResponseHandler.OnGetUserResponseHandler handler = new IRalnevanHttpResponseHandler.OnGetUserResponseHandler() {
			@Override
			public void onComplete(User data) {
				callback.onComplete(SimpleAPIStatus.success, null, data);
			}

			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		};
		getCurrentUser(handler);
	}

	public static void getUser(String userId, final IRalnevanHttpResponseHandler.OnGetUserResponseHandler handler) {
		// A single id is wrapped in a one-element list so the lookup reuses the batch getUsers
		// request.
		List<String> userIds = new ArrayList<String>();
		userIds.add(userId);

		// if not login no user
		if (!__private.hasValidSession()) {
			// This gate repeats the one inside getUsers, so an invalid session is reported here
			// without entering getUsers at all.
			Error error = new Error(
					ErrorMap.COMMON_APIINVALID_SESSION);

			Logger.errorThrowable("People", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);

			handler.onError(error);
			return;
		}

		getUsers(userIds,
				new IRalnevanHttpResponseHandler.OnGetUsersResponseHandler() {
					@Override
					public void onComplete(List<User> data,
							PageOptionsResult pageOptions) {
						// Only the first element is used; a null or empty list still goes to
						// onComplete with a null user rather than to onError, so callers must
						// handle a null user on success.
						User user = null;
						if (data != null && data.size() > 0) {
							user = data.get(0);
						}
						handler.onComplete(user);
					}

					@Override
					public void onError(Error error) {
						handler.onError(error);
					}
				});
	}

	public static void getUser(String userId, final IGetUserCallback callback) {
		IRalnevanHttpResponseHandler.OnGetUserResponseHandler handler = new IRalnevanHttpResponseHandler.OnGetUserResponseHandler() {
			@Override
			public void onComplete(User data) {
				callback.onComplete(SimpleAPIStatus.success, null, data);
			}

			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		};
		getUser(userId, handler);
	}

	/**
	 * Requests several users in one call; the handler receives the list together with the page
	 * result.
	 */
	public static void getUsers(List<String> userIds, final IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler) {

		// if not login no user
		if (!__private.hasValidSession()) {
			Error error = new Error(
					ErrorMap.COMMON_APIINVALID_SESSION);

			Logger.errorThrowable("People", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);

			handler.onError(error);
			return;
		} else {

			try {
				// Only InvalidParameterException is caught here, reported as an invalid argument
				// with the missing_userid log text.
				PeopleRequests.getUsers(userIds,
						Ralnevan.__private.getServerConfig(),
						Ralnevan.__private.getCredentials(),
						Ralnevan.getInstance().getAppKey(), handler);
			} catch (InvalidParameterException e) {
				Error error = new Error(
						ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e);

				Logger.errorThrowable("People", Ralnevan.__private.getString(Ralnevan.__private.getStringId("missing_userid")), error);

				handler.onError(error);

			}
		}
	}

	public static void getUsers(List<String> userIds, final IGetUsersCallback callback) {
		IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler = new IRalnevanHttpResponseHandler.OnGetUsersResponseHandler() {
			@Override
			public void onComplete(List<User> data, PageOptionsResult pageOptions) {
				// The page result is dropped; the callback form exposes only the list.
				callback.onComplete(SimpleAPIStatus.success, null, data);
			}

			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		};
		getUsers(userIds, handler);
	}

	/**
	 * Same session gate and argument-error mapping as getUsers. A credentials configuration
	 * failure additionally maps to RALNEVAN_NOT_INITIALIZED.
	 */
	public static void getFriends(String userId, PagingOption pagingOptions,
			final IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler) {

		// if not login no friends
		if (!__private.hasValidSession()) {
			Error error = new Error(
					ErrorMap.COMMON_APIINVALID_SESSION);

			Logger.errorThrowable("People", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);

			handler.onError(error);
			return;
		} else {
			try {
				// Same request shape as getUsers, with the user id and paging options added in
				// front.
				PeopleRequests.getFriends(userId, pagingOptions,
						Ralnevan.__private.getServerConfig(),
						Ralnevan.__private.getCredentials(),
						Ralnevan.getInstance().getAppKey(),
						handler);

			} catch (InvalidParameterException e) {
				Error error = new Error(
						ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e);

				Logger.errorThrowable("People", Ralnevan.__private.getString(Ralnevan.__private.getStringId("missing_userid")), error);

				handler.onError(error);

			} catch (InvalidCredentialsConfigurationException e) {
				Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e);
				Logger.errorThrowable("People", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);

				handler.onError(error);
			}
		}
	}

	/**
	 * On success, offset comes from getStart and total from getTotal of the page result. On error
	 * the list is null and both numbers are -1.
	 */
	public static void getFriends(String userId, int offset, int limit, final IGetFriendsCallback callback) {
		IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler = new IRalnevanHttpResponseHandler.OnGetUsersResponseHandler() {
			@Override
			public void onComplete(List<User> data, PageOptionsResult pageOptions) {
				callback.onComplete(SimpleAPIStatus.success, null, data, pageOptions.getStart(), pageOptions.getTotal());
			}

			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null, -1, -1);
			}
		};
		// PagingOption receives limit first and offset second; for example offset 20 and limit 10
		// build new PagingOption(10, 20).
		getFriends(userId, new PagingOption(limit, offset), handler);
	}

	public static void getFriends(User user, int offset, int limit, final IGetFriendsCallback callback) {
		// The user must be non-null because getId is called on it directly.
		getFriends(user.getId(), offset, limit, callback);
	}

	@PublicAPI
	public interface IGetFriendsWithGameCallback {
		public void onComplete(SimpleAPIStatus simpleAPIStatus,
				Error error, List<User> users, int offset, int total);
	}

	public static void getFriendsWithGame(String userId,
			PagingOption pagingOptions,
			final IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler) {

		// Unlike the other session gates in this class, an invalid session here goes straight to
		// onError without a log line.
		if (!__private.hasValidSession()) {
			handler.onError(new Error(
					ErrorMap.COMMON_APIINVALID_SESSION));
			return;
		} else {

			try {
				// Only InvalidParameterException is caught; a credentials configuration failure is
				// not mapped here as it is in getFriends.
				PeopleRequests.getFriendsWithGame(userId, pagingOptions,
						Ralnevan.__private.getServerConfig(),
						Ralnevan.__private.getCredentials(),
						Ralnevan.getInstance().getAppKey(), handler);
			} catch (InvalidParameterException e) {
				Error error = new Error(
						ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e);

				Logger.errorThrowable("People", Ralnevan.__private.getString(Ralnevan.__private.getStringId("missing_userid")), error);

				handler.onError(error);

			}
		}
	}

	public static void getFriendsWithGame(String userId, int offset, int limit,
			final IGetFriendsWithGameCallback callback) {
		IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler = new IRalnevanHttpResponseHandler.OnGetUsersResponseHandler() {
			@Override
			public void onComplete(List<User> data, PageOptionsResult pageOptions) {
				callback.onComplete(SimpleAPIStatus.success,
						null, data,
						pageOptions.getStart(),
						pageOptions.getTotal());
			}

			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null, -1, -1);
			}
		};
		// Same limit-then-offset order as getFriends.
		getFriendsWithGame(userId, new PagingOption(limit, offset), handler);
	}

	/*
	 * private methods not available in public API.
	 */
	@PrivateAPI
	public static class __private extends CommonAPIBase.__private {

		/**
		 * Forwards to getFriendsWithGame with the user's id and passes every callback argument
		 * through unchanged; the user must be non-null.
		 */
		public static void getFriendsWithGameByUser(final User user, int offset, int limit, final FriendsWithGameListener handler) {
			People.getFriendsWithGame(user.getId(), offset, limit, new IGetFriendsWithGameCallback() {
				@Override
				public void onComplete(SimpleAPIStatus simpleAPIStatus, Error error, List<User> users, int offset, int total) {
					handler.onComplete(simpleAPIStatus, error, users, offset, total);
				}
			});
		}

		public static interface FriendsWithGameListener {
			public void onComplete(SimpleAPIStatus status, Error error, List<User> users, int offset, int total);

		}

		/**
		 * Sends an email invite without the session check the other calls use. Server errors
		 * become a SERVER_ERROR that wraps the original error. Parameter and credential failures
		 * map as in getFriends, but nothing is logged.
		 */
		public static void sendFriendInviteToEmail(String targetEmailId, final EmailInviteCallback cb) {
			try {
				PeopleRequests.sendFriendInviteToEmail(targetEmailId,
						Ralnevan.__private.getServerConfig(),
						Ralnevan.__private.getCredentials(),
						Ralnevan.getInstance().getAppKey(),
						new IRalnevanHttpResponseHandler.__private.OnSendFriendInviteToEmailIfPossibleResponseHandler() {
							@Override
							public void onError(Error error) {
								cb.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_ERROR, error));
							}

							@Override
							public void onComplete() {
								cb.onComplete(SimpleAPIStatus.success, null);
							}
						});
			} catch (InvalidParameterException e) {
				cb.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e));
			} catch (InvalidCredentialsConfigurationException e) {
				cb.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
			}
		}

		/**
		 * Reports only a status and an error; the error is null on success.
		 */
		public static interface EmailInviteCallback {
			public void onComplete(SimpleAPIStatus status, Error error);

		}
	}

}
