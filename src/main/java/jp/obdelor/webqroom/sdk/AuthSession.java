package jp.obdelor.webqroom.sdk;

import java.util.List;

/**
 * Holder filled through setters. Only userId has a getter, so other classes can read back no other
 * field.
 */
public class AuthSession
{
  private String accessToken;
  private String userId;
  private List<BillingItemData> scopes;
  private String callbackUrl;
  private String domain;
  private AuthState state;
  private String nonce;
  private String referrer;

  public void setAccessToken(String token)
  {
    this.accessToken = token;
  }

  public String getUserId() {
    return this.userId;
  }

  public void setUserId(String id) {
    this.userId = id;
  }

  public void setScopes(List<BillingItemData> scope) {
    this.scopes = scope;
  }

  public void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setState(AuthState state) {
    this.state = state;
  }

  public void setNonce(String nonce) {
    this.nonce = nonce;
  }

  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  /**
   * The constants are listed alphabetically, not in the order of the flow.
   */
  public static enum AuthState
  {
    STATE_AUTHORIZED, STATE_CANCELED, STATE_CLOSED, STATE_INVALID, STATE_NEW, STATE_OPEN, STATE_SAME;
  }
}
