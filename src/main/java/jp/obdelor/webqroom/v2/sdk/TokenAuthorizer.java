/*
 * Authenticates through the SDK's token authorization: the nonce goes to Auth.authorizeToken, and
 * the callback receives the converted status and error together with the access token string
 * exactly as returned.
 */
package jp.obdelor.webqroom.v2.sdk;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Auth;

import jp.obdelor.webqroom.sdk.Authenticator;

public class TokenAuthorizer implements Authenticator {
	
	@Override
	public void authenticate(String nonce, final AuthCallback callback) {
		Auth.authorizeToken(nonce, new Auth.IAuthorizeTokenCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
					String accessToken) {
				callback.onResult(ApiConverters.toDialogStatus(status),
						ApiConverters.toError(error), accessToken);
			}
		});
	}
}
