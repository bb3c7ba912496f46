package com.ralnevan.ww.android.network;

/**
 * What a request carries to the platform: the game's consumer key and secret, its app key and the
 * session's access token (null before login).
 */
public final class Credentials {
    private final String consumerKey;
    private final String consumerSecret;
    private final String appKey;
    private final String accessToken;

    public Credentials(String consumerKey, String consumerSecret, String appKey, String accessToken) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
