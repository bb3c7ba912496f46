package jp.obdelor.webqroom.sdk;

/**
 * Receives the outcome of ActivityBridge.openBankDialog and logout.
 */
public abstract interface UserCallback
{
  public abstract void onUser(PickerRequest status, ApiError error);
}
