package com.ralnevan.ww.android.network;

/** Gives the credentials at the moment a request is sent. */
public interface CredentialsProvider {
    Credentials getCredentials();
}
