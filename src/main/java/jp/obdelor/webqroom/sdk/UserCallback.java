package jp.obdelor.webqroom.sdk;

/**
 * Receives the outcome of ActivityBridge.openBankDialog and logout.
 */
public abstract interface UserCallback
{
  public abstract void onResult(PickerRequest status, ApiError error);
}
