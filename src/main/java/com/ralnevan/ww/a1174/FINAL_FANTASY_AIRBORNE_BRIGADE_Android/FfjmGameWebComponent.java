/*
 * Passes its activity, root view, WebView and progress view straight to GameWebComponent and adds
 * nothing, giving the game a component type of its own.
 */
package com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android;

import android.view.View;
import android.webkit.WebView;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.GameWebComponent;

/**
 * The game's WebView component; it keeps the shell's behaviour.
 */
public class FfjmGameWebComponent extends GameWebComponent {

  public FfjmGameWebComponent(BaseGameActivity activity, View root, WebView webView, View progressView) {
    super(activity, root, webView, progressView);
  }
}
