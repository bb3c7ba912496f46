package com.ralnevan.ww.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.global.android.data.User;

/**
 * The player's session with the platform: the tokens login got (kept across restarts) and the
 * user they belong to. Also the SDK's session manager (getCurrentUser).
 */
public class Session {
    /** Thrown by updateUser when the user given is not the one logged in. */
    public static class LoggedInWithADifferentUser extends Exception {
        private static final long serialVersionUID = 1L;

        public LoggedInWithADifferentUser(String message) {
            super(message);
        }
    }

    /** The session's tokens, in the app's private preferences. */
    public static final class TokenStore {
        private final SharedPreferences prefs;

        TokenStore(Context context) {
            prefs = context.getSharedPreferences("ralnevan_session", Context.MODE_PRIVATE);
        }

        public String getAccessToken() {
            return prefs.getString("access_token", null);
        }

        public void setAccessToken(String token) {
            prefs.edit().putString("access_token", token).commit();
        }

        public void clearTokens() {
            prefs.edit().clear().commit();
        }
    }

    private final TokenStore tokenStore;
    private volatile User user;

    public Session(Context context) {
        tokenStore = new TokenStore(context);
    }

    public TokenStore getTokenStore() {
        return tokenStore;
    }

    public User getUser() {
        return user;
    }

    public User getCurrentUser() {
        return user;
    }

    /** The user login loaded; null when logged out. */
    public void setUser(User user) {
        this.user = user;
    }

    /** Takes fresh data of the logged-in user. */
    public void updateUser(User user) throws LoggedInWithADifferentUser {
        User current = this.user;
        if (current == null || user == null || !current.getId().equals(user.getId())) {
            throw new LoggedInWithADifferentUser("session user " + (current == null ? null : current.getId())
                + ", given " + (user == null ? null : user.getId()));
        }
        this.user = user;
    }

    /** A user is logged in and the token to act for them is there. */
    public boolean isValid() {
        return user != null && tokenStore.getAccessToken() != null;
    }
}
