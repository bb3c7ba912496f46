/*
 * Contract for sessions: createSession reports a session id or an error, listeners hear of each
 * creation, and logout reports through a UserCallback.
 */
package jp.obdelor.webqroom.session;

import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.UserCallback;

/**
 * セッションを生成するクラスのインターフェースです.
 * 
 */
public interface Session {

  public static interface SessionListener {
    void onSessionCreated();
  }

  public static interface SessionCallback {
    void onSuccess(String sessionID);

    void onError(ApiError error);
  }

  void createSession(SessionCallback callback);

  void onPause();

  void onResume();

  void addLifecycleListener(SessionListener listener);

  void logout(UserCallback callback);

}
