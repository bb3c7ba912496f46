package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsEntry;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.global.android.social.util.PagingOption;
import com.ralnevan.ww.android.Session;
import com.ralnevan.ww.android.network.ApiResponseHandler;
import com.ralnevan.ww.android.network.Credentials;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestParams;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the social request classes share: one request to the platform's REST API v1, sent with the
 * caller's server config and credentials, and the reading of its JSON answer.
 */
final class SocialRequest {
    private SocialRequest() {
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Without a server config and a consumer key there is nothing to sign the request with. */
    static void checkCredentials(ServerConfig config, Credentials credentials)
            throws InvalidCredentialsConfigurationException {
        if (config == null || credentials == null || isEmpty(credentials.getConsumerKey())) {
            throw new InvalidCredentialsConfigurationException("no consumer key to sign the request with");
        }
    }

    /** The consumer credentials with the app key and the given session's token. */
    static Credentials credentials(Session session, String appKey) {
        Credentials consumer = Ralnevan.__private.getConsumerCredentials();
        return new Credentials(consumer.getConsumerKey(), consumer.getConsumerSecret(), appKey,
                session == null ? null : session.getTokenStore().getAccessToken());
    }

    static void send(ServerConfig config, Credentials credentials, String method, String path,
                     RequestParams form, ApiResponseHandler handler) {
        NetworkClient client = new NetworkClient(Ralnevan.__private.getApplicationContext(), config.getApiUrl(1), null);
        client.setCredentials(credentials);
        HttpRequest request = new HttpRequest();
        request.setMethod(method);
        request.setPath(path);
        request.setBody(form);
        client.send(request, handler);
    }

    static String segment(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }

    /** "?k=v&..." from name/value pairs, leaving out null values; "" when none is left. */
    static String query(Object... pairs) {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                q.append(q.length() == 0 ? '?' : '&').append(pairs[i]).append('=')
                        .append(segment(String.valueOf(pairs[i + 1])));
            }
        }
        return q.toString();
    }

    static String list(Collection<String> items) {
        return items == null ? null : new JSONArray(items).toString();
    }

    /** A page's zero-based start, null for no option. */
    static Integer offset(PagingOption option) {
        return option == null ? null : option.getOffset();
    }

    static Integer count(PagingOption option) {
        return option == null ? null : option.getCount();
    }

    static List<User> users(PageOptionsResult page) {
        List<User> users = new ArrayList<User>();
        for (PageOptionsEntry entry : page.getEntries()) {
            users.add(User.createFromJson(entry.getValue()));
        }
        return users;
    }

    /**
     * Takes a JSON object answer. A body that is not the expected object is
     * SERVER_UNEXPECTED_RESPONSE; every failure reaches the target handler's onError.
     */
    abstract static class JsonHandler extends ApiResponseHandler {
        private final IRalnevanHttpResponseHandler target;

        JsonHandler(IRalnevanHttpResponseHandler target) {
            this.target = target;
        }

        abstract void onJson(JSONObject json) throws JSONException;

        @Override
        public final void onJsonObject(JSONObject response) {
            try {
                onJson(response);
            } catch (JSONException e) {
                target.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
            }
        }

        @Override
        public void onJsonArray(JSONArray response) {
            target.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
        }

        @Override
        public void onText(String response) {
            target.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
        }

        @Override
        public void onError(Error error) {
            target.onError(error);
        }
    }
}
