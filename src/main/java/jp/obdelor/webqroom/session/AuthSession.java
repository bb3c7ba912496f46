/*
 * Signs the user in with two network steps. A GET fetches a request token, the SDK authenticator
 * turns it into a verifier, and a POST sends the verifier, device id, SDK version and token to the
 * create-session URL. On success it stores the user id, runs the onCreateSessionSuccess hook,
 * copies the HTTP client's cookies into the WebView cookie manager for the game server, reports
 * the session id and notifies listeners. Each step arms a 30-second timeout on a Handler that a
 * response disarms; if the timeout expires mid-step, requests are cancelled and a dialog ends the
 * activity. logout clears the session cookie after a successful bridge logout.
 */
package jp.obdelor.webqroom.session;

import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.ConfirmDialogs;
import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.AppConfig;
import jp.obdelor.webqroom.sdk.Authenticator;
import jp.obdelor.webqroom.sdk.PickerRequest;
import jp.obdelor.webqroom.sdk.SdkFactory;
import jp.obdelor.webqroom.sdk.UserCallback;
import jp.obdelor.webqroom.util.CookieUtil;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザー認証のみを担当するクラスです.<br />
 * 認証に成功すると{@link #fireSessionCreated()}が呼び出されます。
 * 
 */
public class AuthSession extends BaseSession {

  private static final String TAG = AuthSession.class.getSimpleName();

  /**
   * The timeout task acts only in AUTHORIZING or SENDING_VERIFIER; NONE makes a timeout that is
   * still queued do nothing.
   */
  private static enum AuthState {
    NONE, AUTHORIZING, SENDING_VERIFIER
  };

  /** ネットワーク処理が帰らないという異常事態のタイムアウト時間（ミリ秒） */
  private static final int NETWORK_TIMEOUT_MSEC = 30 * 1000;

  protected static final String COOKIE_PATH = "/";
  private static final String KEY_SESSION_ID = "session_id";
  protected static final String KEY_ID = "id";

  private final AsyncHttpClient asyncHttpClient;
  private final CookieStore asyncCookieStore;
  private final String requestTokenActionURL;
  private final String createSessionActionURL;
  private final String sessionIdKey;

  private AuthState state = AuthState.NONE;

  /** The handler the latest timeout task was posted to. */
  private Handler timeoutHandler;

  /**
   * One Runnable instance is shared by both steps, so removeCallbacks with this object disarms
   * whichever step posted it.
   */
  private final Runnable checkNetworkTimeoutTask = new Runnable() {
    public void run() {
      if (state == AuthState.AUTHORIZING || state == AuthState.SENDING_VERIFIER) {
        asyncHttpClient.cancelRequests(activity, true);
        onNetworkTimeout();
      }
    }
  };

  public AuthSession(BaseGameActivity activity, String requestTokenActionURL,
      String createSessionActionURL) {
    // Uses "session_id" as the JSON field and cookie name for the session id.
    this(activity, requestTokenActionURL, createSessionActionURL, KEY_SESSION_ID);
  }

  public AuthSession(BaseGameActivity activity, String requestTokenActionURL,
      String createSessionActionURL, String sessionIdKey) {
    super(activity);
    // The client and cookie store come from the activity, so cookies set by responses here are the
    // ones later copied to the WebView.
    asyncHttpClient = activity.getHttpClient();
    asyncCookieStore = activity.getCookieStore();
    this.requestTokenActionURL = requestTokenActionURL;
    this.createSessionActionURL = createSessionActionURL;
    this.sessionIdKey = sessionIdKey;
  }

  @Override
  public void createSession(final SessionCallback callback) {
    // new Handler() binds to the calling thread's Looper, so createSession must run on a thread
    // that has one. The handler is also kept in timeoutHandler so cancelRequests can disarm it.
    final Handler handler = timeoutHandler = new Handler();
    handler.postDelayed(checkNetworkTimeoutTask, NETWORK_TIMEOUT_MSEC);
    state = AuthState.AUTHORIZING;

    asyncHttpClient.get(requestTokenActionURL, new AsyncHttpResponseHandler() {

      @Override
      public void onSuccess(String response) {
        // Disarms the timeout before parsing, so a slow authenticator step is not counted against
        // the network limit.
        handler.removeCallbacks(checkNetworkTimeoutTask);

        try {
          final JSONObject responseJSON = new JSONObject(response);
          final String token = responseJSON.optString("oauth_token");

          SdkFactory.getAuthenticator().authenticate(token, new Authenticator.AuthCallback() {

            @Override
            public void onResult(PickerRequest status, ApiError error, String verifier) {
              // Only success and error are expected from the authenticator; any other status
              // throws.
              switch (status) {
                case success:
                  sendVerifier(verifier, token, callback);
                  break;
                case error:
                  callback.onError(error);
                  break;
                default:
                  throw new RuntimeException("Logic error!");
              }
            }
          });
        } catch (JSONException e) {
          // Malformed JSON is routed to onFailure and reported as the same 500 error as a
          // transport failure.
          onFailure(e, response);
        }
      }

      @Override
      public void onFailure(Throwable e, String response) {
        handler.removeCallbacks(checkNetworkTimeoutTask);
        // The error code is always 500 here, whatever status the server actually returned.
        callback.onError(new ApiError(500, "http communication failure", e));
      }
    });
  }

  private void sendVerifier(final String verifier, final String oauthToken,
      final SessionCallback callback) {
    final Handler handler = timeoutHandler = new Handler();
    handler.postDelayed(checkNetworkTimeoutTask, NETWORK_TIMEOUT_MSEC);
    state = AuthState.SENDING_VERIFIER;

    String sdkVersion = SdkFactory.getModule().getVersion();

    RequestParams params = new RequestParams();
    params.put("verifier", verifier);
    params.put("device_id", AppConfig.getInstance().getDeviceId());
    params.put("sdk_version", sdkVersion);
    params.put("oauth_token", oauthToken);

    asyncHttpClient.post(createSessionActionURL, params, new AsyncHttpResponseHandler() {

      @Override
      public void onSuccess(String response) {
        handler.removeCallbacks(checkNetworkTimeoutTask);

        try {
          final JSONObject rootJson = new JSONObject(response);
          // optBoolean gives false when "success" is missing, so such a response takes the error
          // branch.
          final boolean result = rootJson.optBoolean("success");

          if (result) {
            // User ID set
            activity.setUserId(rootJson.optString(KEY_ID));
            // The hook runs after the user id is set but before cookies are copied and before the
            // callback is called.
            onCreateSessionSuccess(rootJson);

            {
              final String sessionID = rootJson.optString(sessionIdKey);

              // Every cookie in the HTTP store is written to the WebView under gameServerURL()
              // plus "/", so pages loaded from the game server carry the same session; an empty
              // store skips the copy and the sync.
              final List<Cookie> cookies = asyncCookieStore.getCookies();
              if (!cookies.isEmpty()) {
                final String gameServerURL = activity.getGameHost().gameServerURL() + COOKIE_PATH;
                for (Cookie cookie : cookies) {
                  CookieManager.getInstance().setCookie(gameServerURL, CookieUtil.toCookieString(cookie));
                }
                CookieSyncManager.getInstance().sync();
              }
              // The callback receives the value of the sessionIdKey field, and only then are
              // lifecycle listeners told that the session was created.
              callback.onSuccess(sessionID);
              fireSessionCreated();
            }
          } else {
            // A parsable response whose success flag is false is reported as a 500 error, and
            // listeners are not notified.
            callback.onError(new ApiError(500, "server responded error status"));
          }

        } catch (JSONException e) {
          onFailure(e, response);
        }
      }

      @Override
      public void onFailure(Throwable e, String response) {
        handler.removeCallbacks(checkNetworkTimeoutTask);
        callback.onError(new ApiError(500, "http communication failure", e));
      }
    });
  }

  /**
   * セッション生成成功時に呼び出されます。<br />
   * このメソッドはサブクラスで再定義されなければ何もしません。<br />
   * 
   * 
   * @param createSessionResponse
   *          createSessionレスポンス
   */
  protected void onCreateSessionSuccess(JSONObject createSessionResponse) {
    // do nothing.
  }

  @Override
  public void onPause() {
    // Pausing cancels any sign-in in flight, and onResume does not restart it, so createSession
    // has to be called again.
    cancelRequests();
  }

  @Override
  public void onResume() {
    // do nothing.
  }

  /**
   * Existing requests are not canceled automatically. They need to be canceled by calling this
   * method when the activity is paused, for example in the {@link Activity#onPause onPause()}
   * method. This would prevent an AsyncHttpResponseHandler from running even after the Activity has
   * been terminated.
   */
  protected void cancelRequests() {
    asyncHttpClient.cancelRequests(activity, true);
    // Disarms and removes any timeout task still queued.
    state = AuthState.NONE;
    // timeoutHandler stays null until createSession has been called once.
    if (timeoutHandler != null) {
      timeoutHandler.removeCallbacks(checkNetworkTimeoutTask);
    }
  }

  /**
   * ネットワーク通信がタイムアウトした場合にコールされます。<br />
   * 
   * ダイアログを表示し、ユーザーに明示的に終了させるようにします。<br />
   * 
   */
  protected void onNetworkTimeout() {
    // The dialog's only button finishes the activity, so a timeout always ends with the user
    // closing it.
    ConfirmDialogs.showOneButtonDialog(activity, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        activity.finish();
      }
    });
  }

  @Override
  public void logout(final UserCallback callback) {
    SdkFactory.getActivityBridge().logout(activity, new UserCallback() {

      public void onResult(PickerRequest status, ApiError error) {
        // Session cookies are cleared only when the bridge reports success, and the caller's
        // callback is invoked in every case.
        if (status == PickerRequest.success) {
          removeSessionCookies();
        }
        callback.onResult(status, error);
      }
    });
  }

  private void removeSessionCookies() {
    // Removes the cookie named by sessionIdKey for the game server path from both the WebView
    // cookie manager and the HTTP cookie store, then syncs the WebView cookies.
    CookieUtil.clearCookie(CookieManager.getInstance(), activity.getCookieStore(),
        activity.getGameHost().gameServerURL() + COOKIE_PATH, sessionIdKey);
    CookieSyncManager.getInstance().sync();
  }

}
