/*
 * Carries one transaction record: its id, transaction id, uid, comment, item list, AuthState and
 * two timestamps.
 */
package jp.obdelor.webqroom.sdk;

import java.util.List;

/**
 * Holder filled through setters. Only id has a getter, so other classes can read back no other
 * field.
 */
public class AuthSession
{
  private String comment;
  private String id;
  /**
   * The setter keeps the list reference it is given, so later changes by the caller show through
   * here.
   */
  private List<BillingItemData> items;
  /**
   * Published and updated stay raw strings, with no date parsing.
   */
  private String published;
  private String transactionId;
  private AuthState state;
  private String uid;
  private String updated;

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setItems(List<BillingItemData> items) {
    this.items = items;
  }

  public void setPublished(String published) {
    this.published = published;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public void setState(AuthState state) {
    this.state = state;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setUpdated(String updated) {
    this.updated = updated;
  }

  public static enum AuthState
  {
    STATE_AUTHORIZED, STATE_CANCELED, STATE_CLOSED, STATE_INVALID, STATE_NEW, STATE_OPEN, STATE_SAME;
  }
}
