/*
 * Builds leaderboard and score requests for the app and sends them through SocialRequest, taking
 * credentials from a Session instead of a Credentials argument. Paths nest: boards gives
 * leaderboards/{appKey}, board adds the board id, and scores adds /scores/{who} plus the fields
 * and paging query. List replies are pages whose entries become GameLeaderboard or Score objects.
 * No method validates its arguments or throws checked exceptions, and these callbacks use
 * onSuccess rather than onComplete.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsEntry;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.ww.android.Session;
import com.ralnevan.ww.android.network.util.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's leaderboards and their scores (leaderboards/{appKey}/...), sent with the session's
 * token. The fields lists name the keys each returned object carries.
 */
public final class LeaderboardClient {
    private LeaderboardClient() {
    }

    /**
     * The reply object itself is the leaderboard, not a page, so it is wrapped directly.
     */
    public static void getLeaderboard(ServerConfig serverConfig, Session session, String appKey, String leaderboardId,
                                      List<String> fields,
                                      final IRalnevanHttpResponseHandler.__private.OnGetLeaderboardResponseHandler handler) {
        send(serverConfig, session, appKey, "GET", board(appKey, leaderboardId) + SocialRequest.query("fields", SocialRequest.list(fields)),
                null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) {
                handler.onSuccess(new GameLeaderboard(json));
            }
        });
    }

    /**
     * Differs from getAllLeaderboards only by the ids filter in the query, so both parse the reply
     * with the same leaderboards helper.
     */
    public static void getLeaderboards(ServerConfig serverConfig, Session session, String appKey, List<String> leaderboardIds,
                                       List<String> fields,
                                       final IRalnevanHttpResponseHandler.__private.OnGetLeaderboardsResponseHandler handler) {
        send(serverConfig, session, appKey, "GET", boards(appKey) + SocialRequest.query("ids", SocialRequest.list(leaderboardIds),
                "fields", SocialRequest.list(fields)), null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                handler.onSuccess(leaderboards(json));
            }
        });
    }

    public static void getAllLeaderboards(ServerConfig serverConfig, Session session, String appKey, List<String> fields,
                                          final IRalnevanHttpResponseHandler.__private.OnGetAllLeaderboardsResponseHandler handler) {
        send(serverConfig, session, appKey, "GET", boards(appKey) + SocialRequest.query("fields", SocialRequest.list(fields)),
                null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                handler.onSuccess(leaderboards(json));
            }
        });
    }

    /** The best scores first, a page of them. */
    public static void getTopScores(ServerConfig serverConfig, Session session, String appKey, String leaderboardId,
                                    List<String> fields, PagingOption option,
                                    final IRalnevanHttpResponseHandler.__private.OnGetTopScoresListResponseHandler handler) {
        // The who part is written into the path as given, whereas a user id goes through segment
        // first (see getScore).
        send(serverConfig, session, appKey, "GET", scores(appKey, leaderboardId, "@all", fields, option), null,
                new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                handler.onSuccess(scoreList(json));
            }
        });
    }

    /** As getTopScores, among the session user and their friends. */
    public static void getFriendsScores(ServerConfig serverConfig, Session session, String appKey, String leaderboardId,
                                        List<String> fields, PagingOption option,
                                        final IRalnevanHttpResponseHandler.__private.OnGetFriendsScoresListResponseHandler handler) {
        // Only the who part differs from getTopScores (@friends instead of @all); paging and
        // parsing are the same.
        send(serverConfig, session, appKey, "GET", scores(appKey, leaderboardId, "@friends", fields, option), null,
                new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                handler.onSuccess(scoreList(json));
            }
        });
    }

    public static void getScore(ServerConfig serverConfig, Session session, String appKey, String leaderboardId,
                                String userId, List<String> fields,
                                final IRalnevanHttpResponseHandler.__private.OnGetScoreResponseHandler handler) {
        // The user id is passed through segment before it becomes the who part. No page is passed,
        // and the reply object itself is the score.
        send(serverConfig, session, appKey, "GET", scores(appKey, leaderboardId, SocialRequest.segment(userId), fields, null),
                null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) {
                handler.onSuccess(new Score(json));
            }
        });
    }

    /** Posts the session user's score; the handler gets the score the board keeps, with its rank. */
    public static void updateCurrentUserScore(ServerConfig serverConfig, Session session, String appKey,
                                              String leaderboardId, double score,
                                              final IRalnevanHttpResponseHandler.__private.OnUpdateCurrentUserScoreResponseHandler handler) {
        RequestParams form = new RequestParams();
        // The score is sent as its double's decimal string, e.g. 1250 becomes "1250.0" and 0.5
        // stays "0.5".
        form.put("value", String.valueOf(score));
        send(serverConfig, session, appKey, "PUT", scores(appKey, leaderboardId, "@me", null, null), form,
                new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) {
                handler.onSuccess(new Score(json));
            }
        });
    }

    public static void deleteCurrentUserScore(ServerConfig serverConfig, Session session, String appKey,
                                              String leaderboardId,
                                              final IRalnevanHttpResponseHandler.__private.OnDeleteCurrentUserScoreResponseHandler handler) {
        send(serverConfig, session, appKey, "DELETE", scores(appKey, leaderboardId, "@me", null, null), null,
                new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) {
                // The reply's content is not read; reaching onJson is enough to report success.
                handler.onSuccess();
            }
        });
    }

    /**
     * Every request in this class goes through here, so credentials are derived from the session
     * and app key at each send.
     */
    private static void send(ServerConfig config, Session session, String appKey, String method, String path,
                             RequestParams form, SocialRequest.JsonHandler handler) {
        SocialRequest.send(config, SocialRequest.credentials(session, appKey), method, path, form, handler);
    }

    private static String boards(String appKey) {
        // The app key goes through segment like every other id placed in the path.
        return "leaderboards/" + SocialRequest.segment(appKey);
    }

    private static String board(String appKey, String leaderboardId) {
        return boards(appKey) + "/" + SocialRequest.segment(leaderboardId);
    }

    private static String scores(String appKey, String leaderboardId, String who, List<String> fields, PagingOption page) {
        // who is appended unchanged; callers pass @all, @friends, @me or an already segmented user
        // id. For example, who "@me" gives leaderboards/{appKey}/{board}/scores/@me followed by
        // the query. A null page gives null to offset and count.
        return board(appKey, leaderboardId) + "/scores/" + who + SocialRequest.query("fields", SocialRequest.list(fields),
                "startIndex", SocialRequest.offset(page), "count", SocialRequest.count(page));
    }

    private static List<GameLeaderboard> leaderboards(JSONObject json) throws JSONException {
        List<GameLeaderboard> boards = new ArrayList<GameLeaderboard>();
        // Each entry's value is one board object. The reply's paging numbers are dropped, so
        // callers get only the list.
        for (PageOptionsEntry entry : new PageOptionsResult(json).getEntries()) {
            boards.add(new GameLeaderboard(entry.getValue()));
        }
        return boards;
    }

    private static List<Score> scoreList(JSONObject json) throws JSONException {
        List<Score> scores = new ArrayList<Score>();
        // As in leaderboards, each entry's value becomes one Score and the page data is not passed
        // on; an empty entry list gives an empty list.
        for (PageOptionsEntry entry : new PageOptionsResult(json).getEntries()) {
            scores.add(new Score(entry.getValue()));
        }
        return scores;
    }
}
