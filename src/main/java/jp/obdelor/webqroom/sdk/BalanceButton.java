package jp.obdelor.webqroom.sdk;

import android.view.View;

/**
 * The SDK's coin balance button as the game page shows it.
 */
public interface BalanceButton {

  View getView();

  /** Reads the balance again and shows it. */
  void refresh();
}
