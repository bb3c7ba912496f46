/*
 * Asks the server through ProfanityRequests whether a sentence is profane, in a handler form and a
 * callback form that wraps it. Unlike the People calls, no session check runs before the request.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.social.ProfanityRequests;

@PublicAPI
public class Profanity extends CommonAPIBase {
	@PublicAPI
	public interface ICheckProfanityCallback {
		public void onComplete(
				SimpleAPIStatus simpleAPIStatus, Error error, boolean isProfane
				);
	}

	public static void checkProfanity(String sentence, final IRalnevanHttpResponseHandler.OnCheckProfanityResponseHandler handler) {

		try {
            ProfanityRequests.checkProfanity(sentence,
                    Ralnevan.__private.getServerConfig(),
                    Ralnevan.__private.getCredentials(),
                    Ralnevan.getInstance().getAppKey(),
                    handler);
		} catch (InvalidParameterException e) {
			// Only an invalid parameter is caught; it is logged with the error's own description
			// and then reported through onError.
			Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e);
			Logger.errorThrowable("Profanity", error.getDescription(), error);
			handler.onError(error);
		}
	}

	public static void checkProfanity(String sentence,
			final ICheckProfanityCallback callback) {
		IRalnevanHttpResponseHandler.OnCheckProfanityResponseHandler handler = new IRalnevanHttpResponseHandler.OnCheckProfanityResponseHandler() {
			@Override
			public void onComplete(boolean status) {
				callback.onComplete(SimpleAPIStatus.success, null, status);
			}

			@Override
			public void onError(Error error) {
				// On error isProfane is false, so callers must read the status rather than rely on
				// the boolean alone.
				callback.onComplete(SimpleAPIStatus.error, error, false);
			}
		};
		checkProfanity(sentence, handler);
	}

}
