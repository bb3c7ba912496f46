package com.ralnevan.ww.android.network.util;

import com.ralnevan.global.android.ServerConfig;

/** Full URLs of the platform's profile resources, for ServiceClient.setEndpoint. */
public final class Endpoints {
    private Endpoints() {
    }

    /** The badges (avatar icons) the app offers. */
    public static String forBadges(ServerConfig config, String appKey) {
        return config.getApiUrl(1) + "badges/" + appKey;
    }

    /** Profiles; a request's path adds "/" and the user id. */
    public static String forUserProfile(ServerConfig config, String appKey) {
        return config.getApiUrl(1) + "people";
    }

    public static String forAvatarUpload(ServerConfig config, String appKey) {
        return config.getApiUrl(1) + "people/avatar";
    }
}
