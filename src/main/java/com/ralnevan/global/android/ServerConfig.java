package com.ralnevan.global.android;

/** Where the platform's REST API and its assets live for one ServerMode. */
public final class ServerConfig {
    private final String scheme;
    private final String platformHost;
    private final String assetsHost;

    ServerConfig(String scheme, String platformHost, String assetsHost) {
        this.scheme = scheme;
        this.platformHost = platformHost;
        this.assetsHost = assetsHost;
    }

    public String getPlatformHost() {
        return platformHost;
    }

    public String getAssetsHost() {
        return assetsHost;
    }

    /** Base URL of one version of the REST API, ending in "/", for example http://host/v1/. */
    public String getApiUrl(int version) {
        return scheme + "://" + platformHost + "/v" + version + "/";
    }
}
