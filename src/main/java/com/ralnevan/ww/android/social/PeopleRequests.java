/*
 * Fetches users and friend lists and sends email invites on the platform. Each method validates
 * its arguments first and throws InvalidParameterException; some also check credentials. It then
 * builds a path and sends it through SocialRequest with a JsonHandler. The list requests all go
 * through sendForUsers, which reads the reply as a page and passes both the users and the page to
 * the handler.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.ww.android.network.Credentials;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profiles and friends on the platform. Lists arrive paged as
 * {startIndex, itemsPerPage, totalResults, entry:[...]}.
 */
public final class PeopleRequests {
    private PeopleRequests() {
    }

    /** GET people/@me: the session's user. */
    public static void getCurrentUser(ServerConfig serverConfig, Credentials credentials, String appKey,
                                      final IRalnevanHttpResponseHandler.OnGetUserResponseHandler handler)
            throws InvalidCredentialsConfigurationException {
        // Only the credentials are checked; there are no other arguments to validate.
        SocialRequest.checkCredentials(serverConfig, credentials);
        SocialRequest.send(serverConfig, credentials, "GET", "people/@me", null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) {
                handler.onComplete(User.createFromJson(json));
            }
        });
    }

    /** GET people/{ids}: the profiles of the given users, in one page. */
    public static void getUsers(List<String> userIds, ServerConfig serverConfig, Credentials credentials, String appKey,
                                IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler)
            throws InvalidParameterException {
        // A null or empty list throws before anything is sent. Credentials are not checked here,
        // so only InvalidParameterException can come from this method.
        if (userIds == null || userIds.isEmpty()) {
            throw new InvalidParameterException("no user ids");
        }
        // The ids travel as one list in the query, not as path segments, so all of them go in a
        // single request.
        sendForUsers(serverConfig, credentials, "people" + SocialRequest.query("ids", SocialRequest.list(userIds)), handler);
    }

    /** GET people/{userId}/@friends: a page of the user's friends. */
    public static void getFriends(String userId, PagingOption pagingOptions, ServerConfig serverConfig,
                                  Credentials credentials, String appKey,
                                  IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {
        // Credentials are checked before friendsPath validates the user id, so when both are wrong
        // the credentials exception comes first.
        SocialRequest.checkCredentials(serverConfig, credentials);
        sendForUsers(serverConfig, credentials, friendsPath(userId, pagingOptions, null), handler);
    }

    /** As getFriends, only the friends who have this app. */
    public static void getFriendsWithGame(String userId, PagingOption pagingOptions, ServerConfig serverConfig,
                                          Credentials credentials, String appKey,
                                          IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler)
            throws InvalidParameterException {
        // Unlike getFriends, no credentials check is made here; friendsPath still throws for an
        // empty user id.
        sendForUsers(serverConfig, credentials, friendsPath(userId, pagingOptions, "hasApp"), handler);
    }

    /** POST people/@me/invites: invites the owner of an email address. */
    public static void sendFriendInviteToEmail(String targetEmailId, ServerConfig serverConfig, Credentials credentials,
                                               String appKey,
                                               final IRalnevanHttpResponseHandler.__private.OnSendFriendInviteToEmailIfPossibleResponseHandler handler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {
        // There must be at least one character before the first @: "a@b" and "a@" pass, while "@b"
        // (index 0) and "ab" (index -1) throw. Nothing after the @ is checked.
        if (SocialRequest.isEmpty(targetEmailId) || targetEmailId.indexOf('@') < 1) {
            throw new InvalidParameterException("not an email address: " + targetEmailId);
        }
        SocialRequest.checkCredentials(serverConfig, credentials);
        RequestParams form = new RequestParams();
        form.put("email", targetEmailId);
        SocialRequest.send(serverConfig, credentials, "POST", "people/@me/invites", form, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) {
                // The reply's content is ignored; onComplete takes no arguments.
                handler.onComplete();
            }
        });
    }

    /**
     * filterBy is null for plain friends and "hasApp" for friends who have the app; the id check
     * here serves both friend methods.
     */
    private static String friendsPath(String userId, PagingOption page, String filterBy) throws InvalidParameterException {
        if (SocialRequest.isEmpty(userId)) {
            throw new InvalidParameterException("no user id");
        }
        return "people/" + SocialRequest.segment(userId) + "/@friends"
                + SocialRequest.query("filterBy", filterBy, "startIndex", SocialRequest.offset(page),
                        "count", SocialRequest.count(page));
    }

    private static void sendForUsers(ServerConfig serverConfig, Credentials credentials, String path,
                                     final IRalnevanHttpResponseHandler.OnGetUsersResponseHandler handler) {
        SocialRequest.send(serverConfig, credentials, "GET", path, null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // The one parsed page supplies the user list through SocialRequest.users and is
                // passed along too, so the handler keeps the paging numbers for asking for further
                // pages.
                PageOptionsResult page = new PageOptionsResult(json);
                handler.onComplete(SocialRequest.users(page), page);
            }
        });
    }
}
