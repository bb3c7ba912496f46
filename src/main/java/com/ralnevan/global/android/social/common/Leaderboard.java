/*
 * Exposes leaderboard reads and current-user score writes as static calls that report through
 * callbacks. Each public method forwards to a request method in the nested __private class, which
 * first consults hasValidSession(). When that returns false, it logs, builds an invalid-session
 * Error and hands it to the handler before returning. Otherwise it passes the server config,
 * session, app key and a list of wanted fields to LeaderboardClient. Response handlers are then
 * adapted into the public callback interfaces: onSuccess becomes a success status with a null
 * error, and onError becomes an error status with a null result.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.ww.android.social.LeaderboardClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static, so the class is never instantiated; the server config, session and app
 * key used by every request are read from Ralnevan at the moment of each call.
 */
@PublicAPI
public class Leaderboard extends CommonAPIBase
{
    /**
     * Outcome of getLeaderboard: on success the status is success, the error is null and the
     * leaderboard is set; on failure the status is error, the error is set and the leaderboard is
     * null.
     */
    @PublicAPI
    public static interface IGetLeaderboardCallback {
        public abstract void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, GameLeaderboard leaderboard);
    }

    /**
     * The callback is not checked for null here; a null callback fails only when one of the
     * handler methods below calls onComplete on it.
     */
    public static void getLeaderboard (String leaderboardId, final IGetLeaderboardCallback callback) {
        // When the session check fails, onError below runs before getLeaderboard returns, so
        // callers cannot assume the callback is always delivered later.
        __private.requestLeaderboard(leaderboardId, new IRalnevanHttpResponseHandler.__private.OnGetLeaderboardResponseHandler() {
            @Override
            public void onSuccess(final GameLeaderboard leaderboard) {
                callback.onComplete(SimpleAPIStatus.success, null, leaderboard);
            }

            @Override
            public void onError(final com.ralnevan.global.android.lang.Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Same status, error and result pairing as IGetLeaderboardCallback, but carrying the list of
     * leaderboards requested by id.
     */
    @PublicAPI
    public static interface IGetLeaderboardsCallback {
        public abstract void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<GameLeaderboard> leaderboards);
    }

    /**
     * An empty id list is rejected with an invalid-argument error, but only after the session
     * check, so without a valid session the caller sees the invalid-session error instead; a null
     * list throws NullPointerException from size() in requestLeaderboards.
     */
    public static void getLeaderboards (List<String> leaderboardIds, final IGetLeaderboardsCallback callback) {
        __private.requestLeaderboards(leaderboardIds, new IRalnevanHttpResponseHandler.__private.OnGetLeaderboardsResponseHandler() {
            @Override
            public void onSuccess(final List<GameLeaderboard> leaderboards) {
                callback.onComplete(SimpleAPIStatus.success, null, leaderboards);
            }

            @Override
            public void onError(final com.ralnevan.global.android.lang.Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Result of getAllLeaderboards; the request carries no ids, only the session, app key and
     * field list.
     */
    @PublicAPI
    public static interface IGetAllLeaderboardsCallback {
        public abstract void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<GameLeaderboard> leaderboards);
    }

    /**
     * Takes no input besides the callback, so the only early failure is the invalid-session error.
     */
    public static void getAllLeaderboards (final IGetAllLeaderboardsCallback callback) {
        __private.requestAllLeaderboards(new IRalnevanHttpResponseHandler.__private.OnGetAllLeaderboardsResponseHandler() {
            @Override
            public void onSuccess(List<GameLeaderboard> leaderboards) {
                callback.onComplete(SimpleAPIStatus.success, null, leaderboards);
            }

            @Override
            public void onError(com.ralnevan.global.android.lang.Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Result of getScores; on error the list is null rather than empty, so callers must check the
     * status before iterating.
     */
    @PublicAPI
    public static interface IGetScoresCallback {
        public abstract void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<Score> scores);
    }

    /**
     * leaderboard.getId() is evaluated immediately, so a null leaderboard throws on the calling
     * thread before any session check; page and count travel on to the PagingOption built in
     * requestTopScores.
     */
    public static void getScores (GameLeaderboard leaderboard, int page, int count, final IGetScoresCallback callback) {
        __private.requestTopScoresCallback(leaderboard.getId(), page, count, callback);
    }

    /**
     * Same shape as IGetScoresCallback, with a null list on error.
     */
    @PublicAPI
    public static interface IGetFriendsScoresCallback {
        public abstract void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<Score> scores);
    }

    /**
     * A null leaderboard throws from getId() before the request starts; offset and count reach
     * PagingOption in requestFriendsScores.
     */
    public static void getFriendsScores (GameLeaderboard leaderboard, int offset, int count, final IGetFriendsScoresCallback callback) {
        __private.requestFriendsScoresCallback(leaderboard.getId(), offset, count, callback);
    }

    /**
     * Single score result, null whenever the status is error.
     */
    @PublicAPI
    public static interface IGetScoreCallback {
        public abstract void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Score score);
    }

    /**
     * Both leaderboard and user are dereferenced for their ids first, so either being null throws
     * NullPointerException before any callback can run.
     */
    public static void getScore (GameLeaderboard leaderboard, User user, final IGetScoreCallback callback) {
        __private.requestScoreCallback(leaderboard.getId(), user.getId(), callback);
    }

    /**
     * Carries the Score object produced by the update response; it is null on error.
     */
    @PublicAPI
    public static interface IUpdateCurrentUserScoreCallback {
        public abstract void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Score score);
    }

    /**
     * The score goes through as a double with no range, rounding or precision handling at this
     * level.
     */
    public static void updateCurrentUserScore(GameLeaderboard leaderboard, double score, final IUpdateCurrentUserScoreCallback callback) {
        __private.requestUpdateCurrentUserScoreCallback(leaderboard.getId(), score, callback);
    }

    /**
     * Deletion yields no value, so the callback carries only the status and an error that is null
     * on success.
     */
    @PublicAPI
    public static interface IDeleteCurrentUserScoreCallback {
        public abstract void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error);
    }

    /**
     * No user id is passed; the request relies only on the leaderboard id plus the session and app
     * key that requestDeleteCurrentUserScore supplies.
     */
    public static void deleteCurrentUserScore(GameLeaderboard leaderboard, final IDeleteCurrentUserScoreCallback callback)
    {
        __private.requestDeleteCurrentUserScoreCallback(leaderboard.getId(), callback);
    }


    /*
     * BLOCK: PRIVATE
     */
    @PrivateAPI
    public static class __private extends CommonAPIBase.__private
    {
        /**
         * Checks run in a fixed order: session first, then a non-empty id list. Each failure logs
         * through Logger.errorThrowable with a localized message looked up by string id and calls
         * handler.onError synchronously; LeaderboardClient is reached only when both checks pass.
         */
        public static void requestLeaderboards(final List<String> leaderboardIds, final IRalnevanHttpResponseHandler.__private.OnGetLeaderboardsResponseHandler handler)
        {
            if (!hasValidSession()) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
                Logger.errorThrowable("Leaderboard", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
                handler.onError(error);
            } else if (leaderboardIds.size() == 0) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
                Logger.errorThrowable("Leaderboard", Ralnevan.__private.getString(Ralnevan.__private.getStringId("missing_entries")), error);
                handler.onError(error);
            } else {
                // Thirteen leaderboard fields are requested; the same list is repeated in
                // requestLeaderboard and requestAllLeaderboards, so a field added in one place
                // must be added to the others to keep all three results alike. Wrapping
                // Arrays.asList in an ArrayList gives a growable list, whereas the fixed-size view
                // alone throws on add.
                final List<String> fields = new ArrayList<String>(Arrays.asList("id","appId","title","unit","scoreFormat","scorePrecision","iconUrl","allowLowerScore","reverse","defaultScore","archived","published","updated"));
                LeaderboardClient.getLeaderboards(Ralnevan.__private.getServerConfig(), Ralnevan.__private.getSession(), Ralnevan.getInstance().getAppKey(), leaderboardIds, fields, handler);
            }
        }
       
        /**
         * Single-id variant with only the session check; leaderboardId is not validated, so a null
         * or empty id goes to LeaderboardClient as given.
         */
        public static void requestLeaderboard(final String leaderboardId, final IRalnevanHttpResponseHandler.__private.OnGetLeaderboardResponseHandler handler)
        {
            if (!hasValidSession()) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
                Logger.errorThrowable("Leaderboard", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
                handler.onError(error);
            } else {
                final List<String> fields = new ArrayList<String>(Arrays.asList("id", "appId", "title", "unit", "scoreFormat", "scorePrecision", "iconUrl", "allowLowerScore", "reverse", "defaultScore", "archived", "published", "updated"));
                LeaderboardClient.getLeaderboard(Ralnevan.__private.getServerConfig(), Ralnevan.__private.getSession(), Ralnevan.getInstance().getAppKey(), leaderboardId, fields, handler);
            }
        }
       
        /**
         * Same session check and thirteen-field list as requestLeaderboards, without an id
         * argument.
         */
        public static void requestAllLeaderboards(final IRalnevanHttpResponseHandler.__private.OnGetAllLeaderboardsResponseHandler handler)
        {
            if (!hasValidSession()) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
                Logger.errorThrowable("Leaderboard", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
                handler.onError(error);
            } else {
                final List<String> fields = new ArrayList<String>(Arrays.asList("id","appId","title","unit","scoreFormat","scorePrecision","iconUrl","allowLowerScore","reverse","defaultScore","archived","published","updated"));
                LeaderboardClient.getAllLeaderboards(Ralnevan.__private.getServerConfig(), Ralnevan.__private.getSession(), Ralnevan.getInstance().getAppKey(), fields, handler);
            }
        }
       
        /**
         * Score reads ask for five fields, userId, value, displayValue, rank and updated, shared
         * with requestFriendsScores and requestScore.
         */
        public static void requestTopScores(final String leaderboardId, int offSet, int count, final IRalnevanHttpResponseHandler.__private.OnGetTopScoresListResponseHandler handler)
        {
            if (!hasValidSession()) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
                Logger.errorThrowable("Leaderboard", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
                handler.onError(error);
            } else {
                // PagingOption takes count first and offSet second, the reverse of this method's
                // parameter order; for offSet 20 and count 10 it is built as (10, 20).
                PagingOption option = new PagingOption(count, offSet);
                final List<String> fields = new ArrayList<String>(Arrays.asList("userId", "value", "displayValue", "rank", "updated"));
                LeaderboardClient.getTopScores(Ralnevan.__private.getServerConfig(), Ralnevan.__private.getSession(), Ralnevan.getInstance().getAppKey(), leaderboardId, fields, option, handler);
            }
        }
        /**
         * Bridges the raw list handler to IGetScoresCallback for getScores; both the synchronous
         * invalid-session error and any client error arrive through onError.
         */
        public static void requestTopScoresCallback(String leaderboardId, int offset, int count, final IGetScoresCallback callback) {
            requestTopScores(leaderboardId, offset, count, new IRalnevanHttpResponseHandler.__private.OnGetTopScoresListResponseHandler() {
                @Override
                public void onSuccess(List<Score> scores) {
                    callback.onComplete(SimpleAPIStatus.success, null, scores);
                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    callback.onComplete(SimpleAPIStatus.error, error, null);
                }
            });
        }

        /**
         * Mirrors requestTopScores, including the session check, the five score fields and the
         * count-then-offset PagingOption, but sends the request through
         * LeaderboardClient.getFriendsScores.
         */
        public static void requestFriendsScores(final String leaderboardId, int offSet, int count, final IRalnevanHttpResponseHandler.__private.OnGetFriendsScoresListResponseHandler handler)
        {
            if (!hasValidSession()) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
                Logger.errorThrowable("Leaderboard", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
                handler.onError(error);
            } else {
                PagingOption option = new PagingOption(count, offSet);
                final List<String> fields = new ArrayList<String>(Arrays.asList("userId", "value", "displayValue", "rank", "updated"));
                LeaderboardClient.getFriendsScores(Ralnevan.__private.getServerConfig(), Ralnevan.__private.getSession(), Ralnevan.getInstance().getAppKey(), leaderboardId, fields, option, handler);
            }
        }
        /**
         * Adapter used by getFriendsScores, mapping success to a list with a null error and
         * failure to an error with a null list.
         */
        public static void requestFriendsScoresCallback(String leaderboardId, int offset, int count, final IGetFriendsScoresCallback callback) {
            requestFriendsScores(leaderboardId, offset, count, new IRalnevanHttpResponseHandler.__private.OnGetFriendsScoresListResponseHandler() {
                @Override
                public void onSuccess(List<Score> scores) {
                    callback.onComplete(SimpleAPIStatus.success, null, scores);
                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    callback.onComplete(SimpleAPIStatus.error, error, null);
                }
            });
        }

        /**
         * Neither leaderboardId nor userId is checked; both are forwarded together with the five
         * score fields.
         */
        public static void requestScore(final String leaderboardId,final String userId, final IRalnevanHttpResponseHandler.__private.OnGetScoreResponseHandler handler)
        {
            if (!hasValidSession()) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
                Logger.errorThrowable("Leaderboard", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
                handler.onError(error);
            } else {
                final List<String> fields = new ArrayList<String>(Arrays.asList("userId","value","displayValue","rank","updated"));
                LeaderboardClient.getScore(Ralnevan.__private.getServerConfig(), Ralnevan.__private.getSession(), Ralnevan.getInstance().getAppKey(), leaderboardId, userId, fields, handler);
            }
        }
        /**
         * Adapter used by getScore, turning the single-score handler into IGetScoreCallback.
         */
        public static void requestScoreCallback(String leaderboardId, String userId, final IGetScoreCallback callback) {
            requestScore(leaderboardId, userId, new IRalnevanHttpResponseHandler.__private.OnGetScoreResponseHandler() {
                @Override
                public void onSuccess(Score score) {
                    callback.onComplete(SimpleAPIStatus.success, null, score);
                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    callback.onComplete(SimpleAPIStatus.error, error, null);
                }
            });

        }

        /**
         * Unlike the read requests, no field list is sent; only the leaderboard id and the numeric
         * score accompany the session and app key.
         */
        public static void requestUpdateCurrentUserScore(final String leaderboardId, final double score, final IRalnevanHttpResponseHandler.__private.OnUpdateCurrentUserScoreResponseHandler handler)
        {
            if (!hasValidSession()) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
                Logger.errorThrowable("Leaderboard", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
                handler.onError(error);
            } else {
                LeaderboardClient.updateCurrentUserScore(Ralnevan.__private.getServerConfig(), Ralnevan.__private.getSession(), Ralnevan.getInstance().getAppKey(), leaderboardId, score, handler);
            }
        }
        /**
         * Inside the handler, the Score parameter of onSuccess shadows the double score argument,
         * so the callback receives the Score object from the response, not the submitted number.
         */
        public static void requestUpdateCurrentUserScoreCallback(String leaderboardId, double score, final IUpdateCurrentUserScoreCallback callback) {
            requestUpdateCurrentUserScore(leaderboardId, score, new IRalnevanHttpResponseHandler.__private.OnUpdateCurrentUserScoreResponseHandler() {
                @Override
                public void onSuccess(Score score) {
                    callback.onComplete(SimpleAPIStatus.success, null, score);
                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    callback.onComplete(SimpleAPIStatus.error, error, null);
                }
            });
        }
        
        /**
         * Only the session is checked; the leaderboard id alone identifies which of the current
         * user's scores to delete.
         */
        public static void requestDeleteCurrentUserScore(final String leaderboardId, final IRalnevanHttpResponseHandler.__private.OnDeleteCurrentUserScoreResponseHandler handler)
        {
            if (!hasValidSession()) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
                Logger.errorThrowable("Leaderboard", Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
                handler.onError(error);
            } else {
                LeaderboardClient.deleteCurrentUserScore(Ralnevan.__private.getServerConfig(), Ralnevan.__private.getSession(), Ralnevan.getInstance().getAppKey(), leaderboardId, handler);
            }
        }
        /**
         * Adapter used by deleteCurrentUserScore; onSuccess carries no value, so it is forwarded
         * as a bare success status.
         */
        public static void requestDeleteCurrentUserScoreCallback(String leaderboardId, final IDeleteCurrentUserScoreCallback callback) {
            requestDeleteCurrentUserScore(leaderboardId, new IRalnevanHttpResponseHandler.__private.OnDeleteCurrentUserScoreResponseHandler() {
                @Override
                public void onSuccess() {
                    callback.onComplete(SimpleAPIStatus.success, null);
                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    // The two-argument onComplete is used because IDeleteCurrentUserScoreCallback
                    // has no result slot to fill with null.
                    callback.onComplete(SimpleAPIStatus.error, error);
                }
            });
        }
    

    }; /* __private */
    /*
     * ENDBLOCK
     */

};
