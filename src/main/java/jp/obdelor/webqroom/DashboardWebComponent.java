/*
 * A BaseWebView for the dashboard that plugs in the plain CustomWebViewClient and
 * CustomChromeClient, where the game component uses its own subclasses of both.
 */
package jp.obdelor.webqroom;

import android.view.View;
import android.webkit.WebView;

public class DashboardWebComponent extends BaseWebView {
  public DashboardWebComponent(BaseGameActivity activity, View root,
      WebView webView, View errorView) {
    super(activity, root, webView, errorView);
  }

  @Override
  protected CustomWebViewClient newWebViewClient() {
    return new CustomWebViewClient(activity, this);
  }

  @Override
  protected CustomChromeClient newWebChromeClient() {
    return new CustomChromeClient(activity, this);
  }
}
