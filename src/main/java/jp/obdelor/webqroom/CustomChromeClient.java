/*
 * Routes JavaScript alert dialogs from the web view to an optional listener, and falls back to the
 * default WebChromeClient handling when no listener is set or the listener declines.
 */
package jp.obdelor.webqroom;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomChromeClient extends WebChromeClient {

    public interface JsAlertListener {
        boolean onJsAlert(WebView view, String url, String message, JsResult result);
    }

    private JsAlertListener jsAlertListener;
    protected BaseGameActivity activity;
    protected BaseWebView webComponent;

    public CustomChromeClient(BaseGameActivity activity, BaseWebView webComponent) {
        this.activity = activity;
        this.webComponent = webComponent;
    }

    public void setJsAlertListener(JsAlertListener jsAlertListener) {
        this.jsAlertListener = jsAlertListener;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A listener that returns true has claimed the alert and must confirm or cancel the
        // JsResult itself; false, or no listener, passes the alert to the base class.
        if (jsAlertListener == null || !jsAlertListener.onJsAlert(view, url, message, result)) {
            return super.onJsAlert(view, url, message, result);
        }
        return true;
    }
}
