/*
 * Runs authentication for a token, then reports a status, an ApiError and a verifier string
 * through AuthCallback.
 */
package jp.obdelor.webqroom.sdk;

public abstract interface Authenticator
{
  public abstract void authenticate(String token, AuthCallback callback);

  public static abstract interface AuthCallback
  {
    public abstract void onResult(PickerRequest status, ApiError error, String verifier);
  }
}
