package jp.obdelor.webqroom.sdk;

/**
 * Outcome of an SDK screen the user can also dismiss.
 */
public enum DismissStatus {
  success, error, dismiss
}
