package jp.obdelor.webqroom.sdk;

/**
 * Receives the outcome of ActivityBridge.openUser and closeUser.
 */
public abstract interface UserCallback
{
  public abstract void onUser(PickerRequest paramPickerRequest, ApiError paramApiError);
}
