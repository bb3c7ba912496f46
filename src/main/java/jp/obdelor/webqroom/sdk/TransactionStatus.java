package jp.obdelor.webqroom.sdk;

/**
 * Outcome of an SDK call the user can also cancel.
 */
public enum TransactionStatus {
  success, error, cancel
}
