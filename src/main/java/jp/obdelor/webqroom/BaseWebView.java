/*
 * Wraps a WebView with its root and progress views for the game activity. The constructor
 * configures the WebView and installs the clients that subclasses create. Loads pass through a
 * network check first. The progress overlay follows the root's visibility: the progressing flag
 * remembers a load even while the root is hidden, so showing the root later brings the overlay
 * back, and any newly drawn picture hides it.
 */
package jp.obdelor.webqroom;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebView.PictureListener;

import jp.obdelor.webqroom.CustomChromeClient.JsAlertListener;
import jp.obdelor.webqroom.CustomWebViewClient.WebViewListener;

public abstract class BaseWebView {

  private static final String TAG = BaseWebView.class.getSimpleName();

  public static enum Status {
    INIT, SHOWN, HIDDEN
  }

  protected CustomWebViewClient webViewClient;
  protected CustomChromeClient webChromeClient;
  protected View root;
  protected View progressView;
  protected WebView webView;
  protected BaseGameActivity activity;
  /**
   * Stays INIT until notifyWebViewShown or notifyWebViewHidden is called; this class only reads it
   * in getStatus.
   */
  protected Status status = Status.INIT;
  private String loadedUrl;
  /**
   * True between showProgressView and hideProgressView, whether or not the overlay is actually
   * visible.
   */
  private boolean progressing;

  public BaseWebView(BaseGameActivity activity, View root, WebView webView, View progressView) {
    this.activity = activity;
    this.root = root;
    this.webView = webView;
    this.progressView = progressView;
    // buildWebView runs inside this constructor, so the subclass factory methods it calls run
    // before subclass field initializers and must not depend on them.
    buildWebView(webView);
    hideProgressView();
  }

  protected void buildWebView(WebView webView) {
    webView.setVerticalScrollbarOverlay(true);
    webView.setHorizontalScrollbarOverlay(true);
    webView.setVerticalScrollBarEnabled(true);
    webView.setHorizontalScrollBarEnabled(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setPluginsEnabled(true);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
      webView.setLongClickable(false); // Disables browser actions context menu of text view.
    }

    // The clients are kept in fields as well as installed, so freeze, listeners and the JS alert
    // hook all reach the same instances.
    webViewClient = newWebViewClient();
    webView.setWebViewClient(webViewClient);

    webChromeClient = newWebChromeClient();
    webView.setWebChromeClient(webChromeClient);

    webView.setPictureListener(newPictureListener());
  }

  protected abstract CustomWebViewClient newWebViewClient();

  protected abstract CustomChromeClient newWebChromeClient();

  public void freeze() {
    webViewClient.freeze();
  }

  public PictureListener newPictureListener() {
    return new PictureListener() {

      @Override
      public void onNewPicture(WebView view, Picture picture) {
        // Fires on every new picture, so the overlay disappears as soon as anything is rendered,
        // not only when the page finishes.
        hideProgressView();
      }

    };
  }

  /**
   * clearCache = false, onlyInvalidate = false
   *
   * @param url
   * @see #loadUrl(String, boolean, boolean)
   */
  public void loadUrl(String url) {
    loadUrl(url, false, false); // Default: not clear
  }

  /**
   * listener = null
   *
   * @param url
   * @param clearCache
   * @see #loadUrl(String, boolean, boolean)
   */
  public void loadUrl(String url, boolean clearCache, boolean onlyInvalidate) {
    loadUrl(url, null, clearCache, onlyInvalidate);
  }

  /**
   * clearCache = false, onlyInvalidate = false
   *
   * @param url
   * @param listener
   * @see #loadUrl(String, boolean, boolean)
   */
  public void loadUrl(String url, final WebViewListener listener) {
    loadUrl(url, listener, false, false);
  }

  /**
   * Does nothing when ensureNetworkConnected fails: no listener is added, the cache is untouched
   * and loadedUrl keeps its previous value.
   */
  public void loadUrl(String url, final WebViewListener listener, boolean clearCache, boolean onlyInvalidate) {
    if (WebUtils.ensureNetworkConnected(activity)) {
      if (listener != null) {
        webViewClient.addWebViewListener(new WebViewListener() {

          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            listener.onPageStarted(view, url, favicon);
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            // Removing itself first makes the wrapper one-shot, so the caller's listener hears
            // only the first page finish after this load.
            webViewClient.removeWebViewListener(this);
            listener.onPageFinished(view, url);
          }

        });
      }

      if (clearCache) {
        // Only invalidating keeps the disk files; a full clear deletes them too.
        webView.clearCache(!onlyInvalidate);
      }

      // Set only here and before loading starts, so getLoadedUrl reports the requested URL, not
      // pages reached later by navigation.
      loadedUrl = url;

      webView.loadUrl(url);
    }

  }

  public String getLoadedUrl() {
    return loadedUrl;
  }

  public void reload() {
    if (WebUtils.ensureNetworkConnected(activity)) {
      webView.reload();
    }
  }

  public boolean canGoBack() {
    return webView.canGoBack();
  }

  public void goBack() {
    webView.goBack();
  }

  public void stopLoading() {
    webView.stopLoading();
  }

  public void notifyWebViewShown() {
    status = Status.SHOWN;
  }

  public void notifyWebViewHidden() {
    status = Status.HIDDEN;
  }

  public void showProgressView() {
    // If the root is hidden the overlay stays hidden, but the flag is still set so that
    // setVisibility(VISIBLE) can reveal it later.
    if (root.getVisibility() == View.VISIBLE) {
      progressView.setVisibility(View.VISIBLE);
    }
    progressing = true;
  }

  public void hideProgressView() {
    progressView.setVisibility(View.INVISIBLE);
    progressing = false;
  }

  public WebView getWebView() {
    return webView;
  }

  public CustomWebViewClient getWebViewClient() {
    return webViewClient;
  }

  public CustomChromeClient getWebChromeClient() {
    return webChromeClient;
  }

  public View getProgressView() {
    return progressView;
  }

  public Status getStatus() {
    return status;
  }

  /**
   * @param visibility
   * @see View#setVisibility(int)
   */
  public void setVisibility(int visibility) {
    root.setVisibility(visibility);
    // For example, showProgressView while hidden followed by setVisibility(VISIBLE) shows both
    // root and overlay, while setVisibility(GONE) hides both regardless of the flag.
    if (visibility == View.VISIBLE) {
      if (progressing) {
        progressView.setVisibility(View.VISIBLE);
      }
    } else {
      progressView.setVisibility(visibility);
    }
  }

  public void setAnimation(Animation animation) {
    // Giving both views the same animation object keeps the overlay moving with the page.
    root.setAnimation(animation);
    progressView.setAnimation(animation);
  }

  public void onPause() {
    try {
      // Called by reflection so this compiles and runs where WebView has no public onPause; any
      // lookup or invocation failure is swallowed.
      WebView.class.getMethod("onPause").invoke(webView);
    } catch (Throwable e) {
      // WebView#onPause() unavailable
    }
  }

  public void onResume() {
    try {
      WebView.class.getMethod("onResume").invoke(webView);
    } catch (Throwable e) {
      // WebView#onResume() unavailable
    }
  }

  public void setOnJsAlertListener(JsAlertListener listener) {
    webChromeClient.setJsAlertListener(listener);
  }

  public void addWebViewListener(WebViewListener listener) {
    webViewClient.addWebViewListener(listener);
  }

  public void removeWebViewListener(WebViewListener listener) {
    webViewClient.removeWebViewListener(listener);
  }

}
