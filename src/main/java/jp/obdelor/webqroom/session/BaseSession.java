/*
 * Base for session classes: it keeps the owning activity and a list of lifecycle listeners.
 * fireSessionCreated calls each listener in the order it was added, and the lifecycle and login
 * hooks are empty by default.
 */
package jp.obdelor.webqroom.session;

import java.util.ArrayList;
import java.util.List;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.Marker;

/**
 * セッションクラスを実現する際にはこのクラスを継承します.
 * 
 */
public abstract class BaseSession implements Session {

  /**
   * Duplicates are not filtered, so a listener added twice is notified twice.
   */
  private List<SessionListener> listeners = new ArrayList<SessionListener>();
  protected final BaseGameActivity activity;

  public BaseSession(BaseGameActivity activity) {
    this.activity = activity;
  }

  public void addLifecycleListener(SessionListener listener) {
    listeners.add(listener);
  }

  public void onPause() {
  }

  public void onResume() {
  }

  /**
   * ログインが必要になったときに呼び出されます.<br>
   * デフォルト実装は何もしません。
   */
  public void onLoginRequired(Marker data) {
  }

  protected void fireSessionCreated() {
    for (SessionListener l : listeners) {
      l.onSessionCreated();
    }
  }

}
