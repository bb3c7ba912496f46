/*
 * Drives the page lifecycle of a game web view. On page start it shows the component's progress
 * view and notifies registered listeners; on finish it notifies them again and syncs cookies. HTTP
 * basic auth requests are answered from credentials the web view has saved, or else from the
 * server configuration's basicAuth list. URL loading is intercepted: with no network the load is
 * blocked after a dialog is shown, and otherwise only URLs the game host reports as in-game stay
 * in this web view.
 */
package jp.obdelor.webqroom;

import android.graphics.Bitmap;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebViewClient extends WebViewClient {

    private static final String TAG = CustomWebViewClient.class.getSimpleName();

    public static interface WebViewListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onPageFinished(WebView view, String url);
    }

    public static class NoOpWebViewListener implements WebViewListener {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    protected BaseGameActivity activity;
    protected BaseWebView webComponent;
    /**
     * Listeners run in registration order; the list allows duplicates, and each copy is called
     * once per event.
     */
    private List<WebViewListener> listeners = new ArrayList<WebViewListener>();
    private GameHost game;

    /**
     * The web view argument is not stored, and this constructor leaves webComponent null, so no
     * progress view is shown on page start.
     */
    public CustomWebViewClient(BaseGameActivity activity, WebView webView) {
        this.activity = activity;
        this.game = activity.getGameHost();
    }

    public CustomWebViewClient(BaseGameActivity activity, BaseWebView webComponent) {
        this(activity, webComponent.getWebView());
        this.webComponent = webComponent;
    }

    public void addWebViewListener(WebViewListener listener) {
        listeners.add(listener);
    }

    public void removeWebViewListener(WebViewListener listener) {
        listeners.remove(listener);
    }

    public void freeze() {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        if (webComponent != null) {
            webComponent.showProgressView();
        }
        // This loop iterates the live list, so a listener must not add or remove listeners from
        // onPageStarted.
        for (WebViewListener listener : listeners) {
            listener.onPageStarted(view, url, icon);
        }
        super.onPageStarted(view, url, icon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A copy: one-shot listeners remove themselves while they run.
        for (WebViewListener listener : new ArrayList<WebViewListener>(listeners)) {
            listener.onPageFinished(view, url);
        }
        // Flushes cookies set during the page load to persistent storage through the legacy
        // CookieSyncManager.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm) {
        // Credentials the web view already holds for this host and realm take precedence over the
        // configuration.
        String[] userPass = webView.getHttpAuthUsernamePassword(host, realm);
        if (userPass == null) {
            // Look up credentials for this host and realm in the server configuration.
            JSONObject config = activity.getServerConfig();
            boolean proceeded = false;
            try {
                JSONArray basicAuth = config.getJSONArray("basicAuth");
                // The first entry whose host and realm both equal the request's wins; for host "a"
                // and realm "r", only an entry with exactly those strings matches.
                for (int i = 0; i < basicAuth.length(); ++i) {
                    JSONObject object = basicAuth.getJSONObject(i);
                    String candHost = object.getString("host");
                    String candRealm = object.getString("realm");
                    String id = object.getString("id");
                    String password = object.getString("password");
                    if (candHost.equals(host) && candRealm.equals(realm)) {
                        handler.proceed(id, password);
                        proceeded = true;
                        break;
                    }
                }
                if (!proceeded) {
                    handler.cancel();
                }
            } catch (JSONException e) {
                handler.cancel();
            }
        } else {
            handler.proceed(userPass[0], userPass[1]);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the URL was handled, so when offline the navigation is
        // dropped once the dialog appears.
        if (WebUtils.ensureNetworkConnected(activity)) {
            return _shouldOverrideUrlLoading(view, url);
        }
        return true;
    }

    /**
     * Subclasses override this hook; by default an in-game URL returns false and loads here, while
     * any other URL returns true and is not loaded.
     */
    protected boolean _shouldOverrideUrlLoading(WebView view, String url) {
        return !game.isInGameURL(url);
    }

}
