package com.ralnevan.global.android;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * The platform server the SDK talks to. toString() is name(), so a saved mode reads back through
 * valueOf. Outside PRODUCTION the hosts come from DebugHostSettings.
 */
@PublicAPI
public enum ServerMode {
    PRODUCTION("api.ralnevan.com", "assets.ralnevan.com"),
    STAGING("api-staging.ralnevan.com", "assets-staging.ralnevan.com"),
    SANDBOX("api-sandbox.ralnevan.com", "assets-sandbox.ralnevan.com");

    private final String platformHost;
    private final String assetsHost;

    private ServerMode(String platformHost, String assetsHost) {
        this.platformHost = platformHost;
        this.assetsHost = assetsHost;
    }

    public ServerConfig getServerConfig() {
        if (this == PRODUCTION) {
            return new ServerConfig("https", platformHost, assetsHost);
        }
        return new ServerConfig("http", DebugHostSettings.host("platformHost", platformHost),
                DebugHostSettings.host("assetsHost", assetsHost));
    }

    /** The assets server's host (callers put "http://" in front). */
    public String getAssetsServerUrl() {
        return getServerConfig().getAssetsHost();
    }
}
