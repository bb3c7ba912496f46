/*
 * Asks the platform about a user's blacklist: either a paged list of entries, optionally filtered
 * by target, or a yes/no check for one target. Neither method validates its arguments or
 * credentials before sending, so neither declares checked exceptions. Both hand SocialRequest.send
 * a JsonHandler whose onJson maps the reply.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.ww.android.network.Credentials;

import org.json.JSONException;
import org.json.JSONObject;

/** Who a user has blocked (blacklist/{userId}). */
public final class BlacklistApi {
    private BlacklistApi() {
    }

    /**
     * GET blacklist/{userId}: a page of the user's blacklist entries {userId, targetId}, only those
     * whose target is among ids (comma-separated) when ids is given.
     */
    public static void checkBlacklist(String userId, String ids, PagingOption options, ServerConfig serverConfig,
                                      Credentials credentials, String appKey,
                                      final IRalnevanHttpResponseHandler.OnCheckBlacklistResponseHandler handler) {
        // The filter and paging values go into one query string; SocialRequest.query takes them as
        // name-value pairs, in order.
        String path = "blacklist/" + SocialRequest.segment(userId) + SocialRequest.query("ids", ids,
                "startIndex", SocialRequest.offset(options), "count", SocialRequest.count(options));
        SocialRequest.send(serverConfig, credentials, "GET", path, null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // The page is passed on whole as a PageOptionsResult and its entries are not
                // converted, unlike the user lists in PeopleRequests.
                handler.onComplete(new PageOptionsResult(json));
            }
        });
    }

    /** GET blacklist/{userId}/{targetId}: whether the user has blocked the target. */
    public static void isBlockedUser(String userId, String targetId, ServerConfig serverConfig, Credentials credentials,
                                     String appKey,
                                     final IRalnevanHttpResponseHandler.__private.OnIsBlockedUserResponseHandler handler) {
        // Each id goes through segment separately, so each one becomes its own path part.
        String path = "blacklist/" + SocialRequest.segment(userId) + "/" + SocialRequest.segment(targetId);
        SocialRequest.send(serverConfig, credentials, "GET", path, null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // getBoolean throws JSONException when the blocked member is missing, and then
                // onComplete is not reached.
                handler.onComplete(json.getBoolean("blocked"));
            }
        });
    }
}
