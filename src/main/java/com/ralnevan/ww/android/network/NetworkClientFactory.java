package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.NetworkUtil;

/**
 * Makes the SDK's network client for one API version of the platform, set to the current
 * credentials (consumer key, app key, the session's token at each send). The callers reach it as
 * the service client factory (create), the network provider (getClient), the network client
 * factory (createClient) and a store visit's transaction factory (createTransaction).
 */
public final class NetworkClientFactory {
    private final String visitId;

    public NetworkClientFactory(String visitId) {
        this.visitId = visitId;
    }

    public ServiceClient create(int apiVersion) throws InvalidCredentialsConfigurationException {
        return setUp(new ServiceClient(Ralnevan.__private.getApplicationContext(), baseUrl(apiVersion), visitId));
    }

    public NetworkClient getClient(int apiVersion) throws InvalidCredentialsConfigurationException {
        return createClient(apiVersion);
    }

    public NetworkClient createClient(int apiVersion) throws InvalidCredentialsConfigurationException {
        return setUp(new NetworkClient(Ralnevan.__private.getApplicationContext(), baseUrl(apiVersion), visitId));
    }

    public HttpTransaction createTransaction(int apiVersion) throws InvalidCredentialsConfigurationException {
        return setUp(new HttpTransaction(Ralnevan.__private.getApplicationContext(), baseUrl(apiVersion), visitId));
    }

    /** Without an initialised SDK and its consumer key there is nothing to sign requests with. */
    private static String baseUrl(int apiVersion) throws InvalidCredentialsConfigurationException {
        ServerConfig config = Ralnevan.__private.getServerConfig();
        if (!Ralnevan.isInitialized() || config == null) {
            throw new InvalidCredentialsConfigurationException("Ralnevan is not initialized");
        }
        return config.getApiUrl(apiVersion);
    }

    private static <T extends NetworkClient> T setUp(T client) {
        final String appKey = Ralnevan.getInstance().getAppKey();
        client.setCredentialsProvider(new CredentialsProvider() {
            @Override
            public Credentials getCredentials() {
                return NetworkUtil.createCredentials(Ralnevan.__private.getServerConfig(), appKey);
            }
        });
        return client;
    }
}
