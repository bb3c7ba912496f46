package com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.EulaView;

/**
 * The game's terms overlay, shown on first run, with the game's own picture.
 */
public class FfjmMakeConfirmEULAPPScreen extends EulaView {

  public FfjmMakeConfirmEULAPPScreen(BaseGameActivity activity) {
    super(activity);
  }

  @Override
  protected int drawableImageId() {
    return R.drawable.eulapp;
  }
}
