package jp.obdelor.webqroom.sdk;

/**
 * Outcome of an SDK call that either succeeds or fails.
 */
public enum PickerRequest {
  success, error
}
