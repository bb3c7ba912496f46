package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsEntry;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.ww.android.social.BlacklistApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the blacklist relationships of users.
 */
@PublicAPI
public final class Blacklist extends CommonAPIBase {

    /**
     * The callback for checkBlacklist methods
     *
     */
    @PublicAPI
    public interface ICheckBlacklistCallback {
        /**
         * @param status    SimpleAPIStatus.success if the request was successful, SimpleAPIStatus.error if unsuccessful
         * @param error    The error associated with an unsuccessful request, null when "status" is success
         * @param userIds   A list of user ids of the users who are on the blacklist, or null
         * @param start     Starting index of the Array fetched.
         * @param count     Maximum number of items fetched into the Array.
         */
        void onComplete(SimpleAPIStatus status, Error error, List<String> userIds, int start, int count);
    }

    /**
     * This request determines if a blacklist relationship exists from the user to any of the entries in the target list.
     * see {@link Blacklist#checkBlacklist(String, String, int, int, ICheckBlacklistCallback)}.
     * 
     * @param userId                  userId (make sure "me" is passed instead of null)
     * @param ids                 Comma-separated ID Strings of the users
     * @param options                  PageOption which specifies paging information
     * @param callback                Callback for success/error in the format: onComplete(PageOptionsResult result) / onError(Error error).
     */
    public static void checkBlacklist(String userId, String ids, PagingOption options, IRalnevanHttpResponseHandler.OnCheckBlacklistResponseHandler callback) {
        // Without a valid session the callback gets an error and no request is made.
        if (! CommonAPIBase.__private.hasValidSession()) {
            callback.onError(new Error(ErrorMap.COMMON_APIINVALID_SESSION));
            return;
        }
        // A null userId is refused before any request is sent; per the doc comment, pass "me" for
        // the current user. The else branch is what stops the request after the error.
        if(userId == null) {
            Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
            Logger.errorThrowable("Blacklist", "Missing user ID", error);
            callback.onError(error);
        }
        else {
            BlacklistApi.checkBlacklist(userId, ids, options,
            		Ralnevan.__private.getServerConfig(),
            		Ralnevan.__private.getCredentials(),
            		Ralnevan.getInstance().getAppKey(),
                    callback);
        }
    }

    /**
     * This request determines if a blacklist relationship exists from the user to any of the entries in the target list.
     * see {@link Blacklist#checkBlacklist(String, String, PagingOption, IRalnevanHttpResponseHandler.OnCheckBlacklistResponseHandler)}.
     * 
     * @param userId                 userId (make sure "me" is passed instead of null)
     * @param ids                 Comma-separated ID Strings of the users
     * @param count                   Max number of items to return (page size)
     * @param start                   Zero-based index where to start returning records from
     * @param callback                Callback for success/error in the format: "onComplete(List<String> userIds, int start, int total)"; "onError(Error error)"
     */
    public static void checkBlacklist(String userId, String ids, 
            final int count, final int start, 
            final ICheckBlacklistCallback callback) {
        
        // Each page entry is reduced to its "targetId" field, keeping the order of
        // result.getEntries().
        final IRalnevanHttpResponseHandler.OnCheckBlacklistResponseHandler onCheckBlacklistResponseHandler = new IRalnevanHttpResponseHandler.OnCheckBlacklistResponseHandler() {
            
            public void onComplete(PageOptionsResult result) {
                List<String> userIds = new ArrayList<String>();
                for(PageOptionsEntry entry : result.getEntries()) {
                    JSONObject jsonObject = entry.getValue();
                    String targetId = jsonObject.optString("targetId");
                    // A null targetId fails the whole page. Ids collected so far are dropped, and
                    // start and count are reported as -1.
                    if (targetId == null) {
                        Logger.error("Blacklist", "Invalid json object is returned :" + jsonObject.toString());
                        Error error = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE);
                        // Every error path in this class reports start and count as -1.
                        callback.onComplete(SimpleAPIStatus.error, error, null, -1, -1);
                        return;
                    }
                    userIds.add(targetId);
                }
                callback.onComplete(SimpleAPIStatus.success, null, userIds, result.getStart(), result.getCount());
            }
            
            public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null, -1, -1);
            }
        };
        
        // PagingOption takes count first, then the start offset.
        checkBlacklist(userId, ids, new PagingOption(count, start), onCheckBlacklistResponseHandler);
    }
         
    @PrivateAPI
    public static class __private extends CommonAPIBase.__private {

        @PrivateAPI
        public interface ICheckBlacklist2Callback {
            /**
             * @param status    SimpleAPIStatus.success if the request was successful, SimpleAPIStatus.error if unsuccessful
             * @param error    The error associated with an unsuccessful request, null when "status" is success
             * @param users     A list of user objects of the users who are on the blacklist, or null
             * @param start     Starting index of the Array fetched.
             * @param count     Maximum number of items fetched into the Array.
             */
            void onComplete(SimpleAPIStatus status, Error error, List<User> users, int start, int count);
        }

        /**
         * This makes two requests: one for a blacklist page of ids, then People.getUsers to turn
         * those ids into User objects.
         */
        public static void checkBlacklistUsers(String userId, String ids, final int count, final int start, final ICheckBlacklist2Callback callback) {
            
            final IRalnevanHttpResponseHandler.OnCheckBlacklistResponseHandler onCheckBlacklistResponseHandler = new IRalnevanHttpResponseHandler.OnCheckBlacklistResponseHandler() {
            
                public void onComplete(final PageOptionsResult result) {
                    List<String> userIds = new ArrayList<String>();
                    for(PageOptionsEntry entry : result.getEntries()) {
                        JSONObject jsonObject = entry.getValue();
                        String targetId = jsonObject.optString("targetId");
                        if (targetId == null) {
                            Logger.error("Blacklist", "Invalid json object is returned :" + jsonObject.toString());
                            Error error = new Error(ErrorMap.SERVER_ERROR);
                            callback.onComplete(SimpleAPIStatus.error, error, null, -1, -1);
                            return;
                        }
                        userIds.add(targetId);
                    }
                    
                    // The user list comes from the second request, but start and count come from
                    // the first page, captured through the final result.
                    People.getUsers(userIds, new People.IGetUsersCallback() {
                   
                      public void onComplete(SimpleAPIStatus status, Error error,
                      List<User> users) {
                          // If the user lookup fails, the whole call fails, even though the
                          // blacklist page was fetched.
                          if(status == SimpleAPIStatus.error){
                              callback.onComplete(SimpleAPIStatus.error, error, null, -1, -1);
                          } else {
                              callback.onComplete(SimpleAPIStatus.success, null, users, result.getStart(), result.getCount());
                          }
                      }
                    });                        
              }
            
                public void onError(Error error) {
                    callback.onComplete(SimpleAPIStatus.error, error, null, -1, -1);
                }
            };
            
            Blacklist.checkBlacklist(userId, ids, new PagingOption(count, start), onCheckBlacklistResponseHandler);
        }
        
        public static void checkBlacklistUsersByUser(User user, User target, final int count, final int start, final ICheckBlacklist2Callback callback) {
            // The target's id becomes the ids string, so exactly one user is checked.
            checkBlacklistUsers(user.getId(), target.getId(), count, start, callback);
        }

        public static void checkBlacklistByUser(User user, final int count, final int start, final ICheckBlacklist2Callback callback) {
            // Passes null ids to checkBlacklistUsers.
            checkBlacklistUsers(user.getId(), null, count, start, callback);
        }


        @PrivateAPI
        public interface IIsBlockedUserCallback 
        {
            /**
             * @param status    SimpleAPIStatus.success if the request was successful, SimpleAPIStatus.error if unsuccessful
             * @param error    The error associated with an unsuccessful request, null when "status" is success
             * @param isBlocked true if blacklist relationship exists, otherwise false
             */
            void onComplete(SimpleAPIStatus status, Error error, boolean isBlocked);
        }

        public static void isBlockedUser(String userId, String targetUserId, final IIsBlockedUserCallback callback) {

            final IRalnevanHttpResponseHandler.__private.OnIsBlockedUserResponseHandler onIsBlockedUserResponseHandler = new IRalnevanHttpResponseHandler.__private.OnIsBlockedUserResponseHandler() {

                // The adapter maps each handler method onto the single onComplete form.
                public void onComplete(boolean isBlocked) {
                    callback.onComplete(SimpleAPIStatus.success, null, isBlocked);
                }

                public void onError(Error error) {
                    // On error isBlocked is reported as false, so callers must check status before
                    // treating false as "not blocked".
                    callback.onComplete(SimpleAPIStatus.error, error, false);
                }
            };

            requestIsBlockedUser(userId, targetUserId, onIsBlockedUserResponseHandler);
        }

        public static void isBlockedUserByUser(User user, User targetUser, final IIsBlockedUserCallback callback) {
            isBlockedUser(user.getId(), targetUser.getId(), callback);
        }

        public static void requestIsBlockedUser(String userId, String targetUserId, final IRalnevanHttpResponseHandler.__private.OnIsBlockedUserResponseHandler callback) {
            // Unlike the other guards in this file, this one also logs the invalid-session error
            // before reporting it.
            if (! CommonAPIBase.__private.hasValidSession()) {
                Error error = new Error(ErrorMap.COMMON_APIINVALID_SESSION);
                Logger.errorThrowable("Blacklist", error.getDescription(), error);
                callback.onError(error);
                return;
            }

            BlacklistApi.isBlockedUser(userId, targetUserId,
                    Ralnevan.__private.getServerConfig(),
                    Ralnevan.__private.getCredentials(),
                    Ralnevan.getInstance().getAppKey(),
                    callback);
        }        
    }
}
