package jp.obdelor.webqroom.sdk;

import android.view.View;
import android.widget.ImageButton;

/**
 * Base of an SDK's balance button: the SDK's own button and its update call stand for the view and
 * refresh.
 */
public abstract class BalanceButtonBase implements BalanceButton {

  public abstract ImageButton getButton();

  public abstract void update();

  @Override
  public View getView() {
    return getButton();
  }

  @Override
  public void refresh() {
    update();
  }
}
