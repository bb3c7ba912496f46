/*
 * Declares the callback types the SDK's calls report through. Every type extends the base
 * interface's onError and adds its own outcome methods: a result object for data calls, onDismiss
 * for screens, and onCancel for login. Calls with no result data get a no-argument onComplete or
 * onSuccess. The nested __private class only groups the handlers for leaderboards, scores, invites
 * and block checks under a namespace marked PrivateAPI.
 */
package com.ralnevan.global.android.social.util;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's response handlers: each call answers through exactly one of its handler's methods,
 * onError with the ErrorMap error when it fails.
 */
@PublicAPI
public interface IRalnevanHttpResponseHandler {
    /**
     * The one method shared by every handler below, so any call can fail the same way whatever its
     * success type.
     */
    void onError(Error error);

    /**
     * Login has three outcomes: a user, a cancel when the player leaves, or onError.
     */
    interface OnLoginResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(User user);

        void onCancel();
    }

    interface OnGetUserResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(User user);
    }

    /**
     * List calls return the users together with a PageOptionsResult for the page that was served.
     */
    interface OnGetUsersResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(List<User> users, PageOptionsResult pageOptions);
    }

    interface OnDialogResponseHandler extends IRalnevanHttpResponseHandler {
        void onDismiss();
    }

    interface OnOpenUserProfileResponseHandler extends IRalnevanHttpResponseHandler {
        void onDismiss();
    }

    /**
     * A friend picker ends in one of three ways: it is dismissed, invites are sent to the listed
     * ids, or the listed ids are picked.
     */
    interface OnFriendPickerResponseHandler extends IRalnevanHttpResponseHandler {
        void onDismiss();

        void onInviteSent(ArrayList<String> invited);

        void onPicked(ArrayList<String> picked);
    }

    /**
     * Declares nothing beyond onError, so only a failure is reported through it.
     */
    interface OnShowBalanceButtonResponseHandler extends IRalnevanHttpResponseHandler {
    }

    interface OnAuthorizeTokenResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(String accessToken);
    }

    /**
     * App data arrives as a map from string keys to string values.
     */
    interface OnGetAppDataResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(HashMap<String, String> data);
    }

    /**
     * onComplete gets the keys that didn't take the change, so an empty list means every key was
     * applied.
     */
    interface OnUpdateAppDataResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(ArrayList<String> failedKeys);
    }

    interface OnDeleteAppDataResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(ArrayList<String> failedKeys);
    }

    interface OnCheckBlacklistResponseHandler extends IRalnevanHttpResponseHandler {
        void onComplete(PageOptionsResult result);
    }

    interface OnCheckProfanityResponseHandler extends IRalnevanHttpResponseHandler {
        /**
         * A single flag answers the check; true means the text was judged profane.
         */
        void onComplete(boolean profane);
    }

    /**
     * A class used only as a namespace for internal handler types; it holds no state.
     */
    @PrivateAPI
    class __private {
        public interface OnSendFriendInviteToEmailIfPossibleResponseHandler extends IRalnevanHttpResponseHandler {
            void onComplete();
        }

        public interface OnIsBlockedUserResponseHandler extends IRalnevanHttpResponseHandler {
            void onComplete(boolean isBlocked);
        }

        /**
         * Handlers in this group report results through onSuccess rather than onComplete.
         */
        public interface OnGetLeaderboardResponseHandler extends IRalnevanHttpResponseHandler {
            void onSuccess(GameLeaderboard leaderboard);
        }

        public interface OnGetLeaderboardsResponseHandler extends IRalnevanHttpResponseHandler {
            void onSuccess(List<GameLeaderboard> leaderboards);
        }

        public interface OnGetAllLeaderboardsResponseHandler extends IRalnevanHttpResponseHandler {
            void onSuccess(List<GameLeaderboard> leaderboards);
        }

        public interface OnGetTopScoresListResponseHandler extends IRalnevanHttpResponseHandler {
            void onSuccess(List<Score> scores);
        }

        public interface OnGetFriendsScoresListResponseHandler extends IRalnevanHttpResponseHandler {
            void onSuccess(List<Score> scores);
        }

        public interface OnGetScoreResponseHandler extends IRalnevanHttpResponseHandler {
            void onSuccess(Score score);
        }

        public interface OnUpdateCurrentUserScoreResponseHandler extends IRalnevanHttpResponseHandler {
            void onSuccess(Score score);
        }

        /**
         * Deletion returns no data, so onSuccess takes no arguments.
         */
        public interface OnDeleteCurrentUserScoreResponseHandler extends IRalnevanHttpResponseHandler {
            void onSuccess();
        }
    }
}
