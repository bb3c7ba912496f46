package com.ralnevan.global.android.lang;

/**
 * Errors that are directly relevant to server concerns and server exception handling.
 */
public class ServerError extends Error {

    /**
     * With no ErrorMap, the localized description equals the description.
     */
    public ServerError(int code, String description) {
        super(code, description);
    }

    public ServerError(int code, String description, Throwable cause) {
        super(code, description, cause);
    }
}
