package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.social.AuthApi;

@PublicAPI
public final class Auth extends CommonAPIBase {
    /**
     * The session guard uses invalidSessionError() from the base class. Only
     * InvalidParameterException is caught here, so there is no not-initialized branch as in
     * Appdata.
     */
    public static void authorizeToken(String token, final IRalnevanHttpResponseHandler.OnAuthorizeTokenResponseHandler callback) {
        if (! CommonAPIBase.__private.hasValidSession()) {
            callback.onError(CommonAPIBase.__private.invalidSessionError());
            return;
        }
        try {
            AuthApi.authorizeToken(token,
            		Ralnevan.__private.getServerConfig(),
            		Ralnevan.__private.getCredentials(),
            		Ralnevan.getInstance().getAppKey(),
                    callback);
        } catch (InvalidParameterException e) {
            Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
            error.setCause(e);
            Logger.errorThrowable("Auth", error.getDescription(), error);
            callback.onError(error);
        }
    }
	
	/**
	 * Callback interface for authorizeToken request.
	 * Required by Auth
	 * 
	 */
	@PublicAPI
	public interface IAuthorizeTokenCallback {
		
		/**
		 * @param status			If the request was successful
		 * @param error				Error Object; null when no error
		 * @param accessToken		Access token; null if status not successful
		 */
		void onComplete(SimpleAPIStatus status, Error error, String accessToken);
	}
	
	/**
	 * Sends a token to Ralnevan so that it can be authorized.
	 * 
	 * @param token             Token to authorize.
	 * @param callback          Callback with the resulting access token.
	 */
	public static void authorizeToken(String token, final IAuthorizeTokenCallback callback) {
	    
		// Adapter to the single-callback form. accessToken is null whenever status is error.
		final IRalnevanHttpResponseHandler.OnAuthorizeTokenResponseHandler onAuthorizeTokenResponseHandler = new IRalnevanHttpResponseHandler.OnAuthorizeTokenResponseHandler() {
			
			public void onComplete(String accessToken) {
				callback.onComplete(SimpleAPIStatus.success, null, accessToken);				
			}
			
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		};
		
		// All session and parameter handling happens in the handler overload.
		authorizeToken(token, onAuthorizeTokenResponseHandler);
	}
}
