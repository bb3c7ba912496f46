/*
 * Chrome client for the game WebView that adds no behavior of its own, only passing the activity
 * and web component to CustomChromeClient.
 */
package jp.obdelor.webqroom;

public class GameWebChromeClient extends CustomChromeClient {
    
  public GameWebChromeClient(BaseGameActivity activity, BaseWebView webComponent) {
    super(activity, webComponent);
  }
}
