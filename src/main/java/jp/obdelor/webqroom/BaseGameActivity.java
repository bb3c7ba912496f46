/*
 * Hosts a web game inside an abstract activity, taking the GameHost from the application and
 * forwarding every lifecycle step to it, to the login session, to the WebViews and to the cookie
 * sync. onCreate runs its setup in a fixed order: SDK factory, screen size, splash, subclass UI,
 * debug server config, host init, loading view, HTTP client, cookies, session and optional memory
 * monitor, and afterCreate comes last. The HTTP client and the WebView cookie manager receive the
 * same identification cookies, so native requests and page loads identify alike. A ViewFlipper
 * holds the game WebView and, when the host asks for a dashboard, a dashboard WebView that Back
 * presses and buttons flip between. setupViews, onReadyToStart and loadTopPage are not called in
 * this class. When the first top page finishes loading, it dismisses the splash or loading screen,
 * shows the game and replays the launch intent.
 */
package jp.obdelor.webqroom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import jp.obdelor.webqroom.notification.NotificationHandler;
import jp.obdelor.webqroom.notification.PayloadParser;
import jp.obdelor.webqroom.notification.PayloadUtils;
import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.AppConfig;
import jp.obdelor.webqroom.sdk.DeviceIds;
import jp.obdelor.webqroom.sdk.ServerMode;
import jp.obdelor.webqroom.sdk.PickerRequest;
import jp.obdelor.webqroom.sdk.SdkFactory;
import jp.obdelor.webqroom.sdk.UserCallback;
import jp.obdelor.webqroom.session.Session;
import jp.obdelor.webqroom.util.ButtonUtil;
import jp.obdelor.webqroom.util.CookieUtil;

import org.apache.http.auth.AuthScope;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity base class of the SDK.
 */
public abstract class BaseGameActivity extends Activity {

	/**
	 * Class name.
	 */
	private static final String TAG = BaseGameActivity.class.getSimpleName();

	/**
	 * Process state of this activity
	 */
	private static boolean resumed = false;

	/**
	 * Returns the static flag that onResume sets as its last step and onPause clears first; being
	 * static, it reflects the last such call made on any instance of any subclass.
	 */
	public static boolean isGameResumed() {
		return resumed;
	}

	/**
	 * Taken from the application in onCreate; its SDK factory class name is what SdkFactory.init
	 * receives.
	 */
	protected RegionConfig regionConfig;

	/**
	 * Launch intent kept from onCreate; handlePendingIntent replays it through onNewIntent once
	 * the top page is shown, then clears it so it is delivered only once.
	 */
	protected Intent intent;

	// General components

	protected GameHost gameHost;

	/**
	 * Parsed debug settings. The object is empty in production mode or when the file is missing or
	 * unreadable, so lookups such as basicAuth fail and are skipped.
	 */
	protected JSONObject serverConfig;

	/**
	 * Built by configureHttpClient from the createHttpClient hook; shares cookieStore with
	 * syncCookies.
	 */
	protected AsyncHttpClient httpClient;

	/**
	 * Attached to httpClient and filled by syncCookies, so native requests carry the same
	 * identification cookies as the WebViews.
	 */
	protected PersistentCookieStore cookieStore;

	/**
	 * Session Handler.
	 */
	protected Session loginSessionHandler;

	/**
	 * Created only when the host's forceGCBoost threshold is positive; started as the last resume
	 * step and stopped as the first pause step, so every use checks for null.
	 */
	protected MemoryGcMonitor gcBoost;

	/**
	 * Stays null until initRemoteNotifications runs; onNewIntent checks it before forwarding a
	 * payload.
	 */
	protected NotificationHandler remoteNotificationListener;

	/**
	 * Created in onCreate on the activity's thread; logout posts hideGameRunnable through it so
	 * the view change runs there rather than on the callback's thread.
	 */
	private Handler handler;

	/**
	 * Read by showQuitDialog: while true, pressing the dialog button leaves the activity running.
	 */
	protected boolean quitting;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler must exist before logout can post to it, so it is the first thing created.
		this.handler = new Handler();

		// 起動時のインテントを保持しておく
		this.intent = this.getIntent();

		final WebqroomApplication app = (WebqroomApplication) this.getApplication();
		this.gameHost = app.getGameHost();
		// Without a game host every later step would fail, so the activity finishes at once; this
		// skipped setup is why onDestroy checks gameHost for null.
		if (this.gameHost == null) {
			// FIXME: エラーダイアログ出す
			this.finish();
			return;
		}
		this.regionConfig = app.getConfigHolder();

		// SdkFactory is set up before anything else reads it, since buildCookies and
		// enableRemoteNotifications later ask it for the module and notification objects.
		SdkFactory.init(regionConfig.getSdkFactoryClassName());

		// The hardware acceleration window flag exists from Honeycomb (API 11) on, so it is
		// requested only there and only when the host asks for it.
		if (gameHost.hardwareAccelerated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		this.measureScreen();

		// The splash is created before the rest of setup so its progress indicator shows
		// meanwhile; loadTopPage destroys it when the first page finishes.
		this.splashScreen = this.gameHost.newGameSplashScreen(this);
		if (this.splashScreen != null) {
			this.splashScreen.showProgressView();
		}

		initUi();

		// Must come before configureHttpClient, which reads the basicAuth array from this object.
		this.serverConfig = loadDebugServerConfig(gameHost.serverMode());

		this.gameHost.initialize(this);

		// The loading view is built here, before setupViews, because setupViews adds it to the
		// content only if it already exists.
		this.setupLoadingView();

		// The CookieSyncManager instance must exist before syncCookies, onPause and onResume call
		// getInstance on it.
		CookieSyncManager.createInstance(this);
		this.configureHttpClient(this.serverConfig);
		this.syncCookies();

		// onPause and onResume call the session handler without a null check, so the host is
		// expected to return one here.
		this.loginSessionHandler = this.gameHost.newLoginSessionHandler(this);

		// A threshold of zero or less leaves gcBoost null and disables the memory monitor.
		double boostThreshold = this.gameHost.forceGCBoost();
		if (boostThreshold > 0) {
			this.gcBoost = new MemoryGcMonitor(this, boostThreshold);
		}

		// The host's onCreate and then the subclass hook run last, so both see the client, cookies
		// and session already in place.
		this.gameHost.onCreate();
		afterCreate();
	}

	protected void configureHttpClient(final JSONObject serverConfig) {
		// Builds the shared client and gives it a persistent cookie store. It registers basic
		// credentials per host and then copies the WebView user agent so native requests identify
		// like the game WebView.
		this.httpClient = this.createHttpClient();
		this.cookieStore = new PersistentCookieStore(this);
		this.httpClient.setCookieStore(this.cookieStore);
		try {
			// Each entry needs host, realm, id and password. A missing array skips all entries,
			// and a malformed entry skips only itself. Each entry is registered for ports 80 and
			// 443, so one entry yields two AuthScopes.
			JSONArray basicAuth = serverConfig.getJSONArray("basicAuth");
			for (int i = 0; i < basicAuth.length(); i++) {
				try {
					JSONObject items = basicAuth.getJSONObject(i);
					String host = items.getString("host");
					String realm = items.getString("realm");
					String id = items.getString("id");
					String password = items.getString("password");
					this.httpClient.setBasicAuth(id, password, new AuthScope(host, 80, realm));
					this.httpClient.setBasicAuth(id, password, new AuthScope(host, 443, realm));
				} catch (JSONException e) {
					// basicAuth is not available
				}
			}
		} catch (JSONException e) {
			// basicAuth is not available
		}

		// A throwaway WebView is created only to read the default user agent string and is
		// destroyed right after.
		final WebView wv = new WebView(this);
		final String userAgent = wv.getSettings().getUserAgentString();
		this.httpClient.setUserAgent(userAgent);
		wv.destroy();
	}

	private JSONObject loadDebugServerConfig(final ServerMode serverMode) {
		// Returns an empty object in production. In other modes it reads a hidden JSON file at the
		// root of external storage, and any missing file, read error or parse error also gives the
		// empty object.
		JSONObject configFile = new JSONObject();
		if (serverMode != ServerMode.PRODUCTION) {
			String internalTestFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/.ralnevan.debug.internal.json";
			File configJsonFile = new File(internalTestFilePath);
			if (!configJsonFile.exists()) {
				// .ralnevan.debug.internal.json is not available.
			} else {
				InputStream in = null;
				StringWriter writer = new StringWriter();
				try {
					in = new FileInputStream(internalTestFilePath);
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					// readLine drops line breaks, so the file's lines are joined end to end before
					// parsing.
					while ((line = reader.readLine()) != null) {
						writer.write(line);
					}
				} catch (IOException e) {
					// .ralnevan.debug.internal.json is not available.
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
						}
					}
				}
				// Parsing runs even after a read error; an empty or partial string fails to parse
				// and the empty object is kept.
				try {
					configFile = new JSONObject(writer.toString());
				} catch (JSONException e) {
					// .ralnevan.debug.internal.json is not available.
				}
			}
		}
		return configFile;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The host's onStart runs before the subclass's onAppStart.
		this.gameHost.onStart();
		this.onAppStart();
	}

	/**
	 * スプラッシュの表示時間分待ってから利用規約の確認を行う.
	 */
	protected void onReadyToStart() {
		// Deferring through runAfterSplash keeps the EULA check, and so onAppReady, from running
		// before the minimum splash time has passed.
		this.runAfterSplash(new Runnable() {
			@Override
			public void run() {
				checkEulaAfterSplash();
			}
		});
	}

	private void checkEulaAfterSplash() {
		// The shown flag is written before the host builds the EULA screen. The screen is
		// therefore offered at most once for this activity's private preferences, even if the host
		// returns null. onAppReady runs from the screen's callback or directly when no screen is
		// shown.
		EulaView eulaView = null;
		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
		if (!sharedPreferences.getBoolean("eulappDisplayed", false)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("eulappDisplayed", true);
			// commit writes synchronously, so the flag is stored before the screen appears.
			editor.commit();
			eulaView = gameHost.newMakeConfirmEULAPPScreen(this);
		}

		if (eulaView != null) {
			eulaView.show(new Runnable() {
				@Override
				public void run() {
					onAppReady();
				}
			});
		} else {
			this.onAppReady();
		}
	}

	/**
	 * ログインセッションハンドラを返す.
	 * 
	 * @return ログインセッションハンドラ
	 */
	public Session getLoginSessionHandler() {
		return this.loginSessionHandler;
	}

	public RegionConfig getRegionConfig() {
		return this.regionConfig;
	}

	public final JSONObject getServerConfig() {
		return this.serverConfig;
	}

	protected AsyncHttpClient createHttpClient() {
		// Hook for subclasses to supply their own client; configureHttpClient then adds the cookie
		// store, credentials and user agent to whatever it returns.
		return new AsyncHttpClient();
	}

	public AsyncHttpClient getHttpClient() {
		return this.httpClient;
	}

	public CookieStore getCookieStore() {
		return this.cookieStore;
	}

	protected void showQuitDialog() {
		// A one-button dialog whose button finishes the activity unless quitting is set.
		ConfirmDialogs.showOneButtonDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				if (!quitting) {
					finish();
				}
			}
		});
	}

	/**
	 * ログアウト.
	 * 
	 * @param callback コールバック
	 */
	public void logout(final UserCallback callback) {
		// On success the caller is told first. topPageLoaded is reset so the next loadTopPage
		// reloads the URL instead of only revealing the view. Hiding the game is then posted to
		// the handler. Any other status is passed through with its reason.
		this.loginSessionHandler.logout(new UserCallback() {
			@Override
			public void onResult(final PickerRequest status, final ApiError reason) {
				if (status == PickerRequest.success) {
					topPageLoaded = false;
					callback.onResult(PickerRequest.success, null);
					handler.post(hideGameRunnable);
				} else {
					callback.onResult(status, reason);
				}
			}
		});
	}

	/**
	 * Hides the game WebView and then tells the subclass through onGameHidden; it runs on the
	 * handler's thread after a successful logout.
	 */
	private final Runnable hideGameRunnable = new Runnable() {
		@Override
		public void run() {
			gameWebComponent.setVisibility(View.GONE);
			onGameHidden();
		}
	};

	/**
	 * Called after the game view has been set to GONE following logout.
	 */
	protected abstract void onGameHidden();

	// //////////////////////////////////////////////////////////////////////////
	// Splash screen
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * スプラッシュ画面
	 */
	protected GameSplashScreen splashScreen;

	/**
	 * スプラッシュの表示を待ってから処理を実行.
	 * 
	 * @param task 処理
	 */
	protected void runAfterSplash(final Runnable task) {
		// Pads the splash to at least 3000 ms from its start time. For example, a splash that
		// started 1200 ms ago gives delayMillis 1800 and the task is posted. After 3500 ms the
		// delay is -500 and the task runs at once. Without a splash it runs immediately.
		if (this.splashScreen != null) {
			long delayMillis = 3000 - (System.currentTimeMillis() - this.splashScreen.getStartTime());
			if (delayMillis > 0) {
				Handler handler = new Handler();
				handler.postDelayed(task, delayMillis);
			} else {
				task.run();
			}
		} else {
			task.run();
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Remote Notification
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * プッシュ通知を初期化.
	 */
	protected void initRemoteNotifications() {
		// The listener is created before notifications are enabled, so onNewIntent can forward
		// payloads as soon as they arrive.
		this.remoteNotificationListener = this.gameHost.newRemoteNotificationListener();
		this.enableRemoteNotifications();
	}

	/**
	 * プッシュ通知を有効化.
	 */
	protected void enableRemoteNotifications() {
		// Success needs nothing more. On error, a one-button dialog finishes the activity when
		// pressed. Any other status throws.
		SdkFactory.getNotifications().setRemoteNotificationsEnabled(true, new PayloadParser.PayloadCallback() {
			@Override
			public void onResult(PickerRequest status, ApiError reason) {
				switch (status) {
				case success:
					break;
				case error:
					ConfirmDialogs.showOneButtonDialog(BaseGameActivity.this, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}

					});
					break;
				default:
					throw new IllegalArgumentException("Unknown status: " + status);
				}
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////////
	// Activity lifecycle
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onPause() {
		// resumed is static, so it is shared by every instance. It is cleared first here and set
		// last in onResume, so isGameResumed() is true only after every resume step has run.
		resumed = false;
		// The memory monitor is stopped before the subclass and session pause, the reverse of the
		// order in onResume.
		if (this.gcBoost != null) {
			this.gcBoost.stop();
		}
		this.onAppPause();
		this.loginSessionHandler.onPause();

		// Cookie syncing stops while paused; onResume restarts it after dropping expired cookies.
		CookieSyncManager.getInstance().stopSync();

		// Floating windows belong to the WindowManager rather than the content view, so they are
		// removed on each pause and added back in onResume.
		this.detachFloatingViews();

		// Both WebViews may be null: the game view is null before setupViews, and the dashboard
		// view stays null when the host uses no dashboard.
		if (this.gameWebComponent != null) {
			this.gameWebComponent.onPause();
		}
		if (this.dashboardWebComponent != null) {
			this.dashboardWebComponent.onPause();
		}

		super.onPause();

		this.gameHost.onPause();
	}

	@Override
	public void onResume() {
		// Host callbacks wrap the framework call: gameHost.onResume runs before super.onResume
		// here, and gameHost.onPause runs after super.onPause.
		this.gameHost.onResume();

		super.onResume();
		// The WebViews are resumed right after the framework call, mirroring the order in onPause.
		if (this.gameWebComponent != null) {
			this.gameWebComponent.onResume();
		}
		if (this.dashboardWebComponent != null) {
			this.dashboardWebComponent.onResume();
		}

		// Adds back the windows removed by detachFloatingViews; this does nothing unless
		// attachFloatingViews ran.
		this.reattachFloatingViews();
		
		// Expired cookies are removed before sync restarts, so they are not flushed again.
		CookieManager.getInstance().removeExpiredCookie();
		CookieSyncManager.getInstance().startSync();
		this.loginSessionHandler.onResume();
		this.onAppResume();
		if (this.gcBoost != null) {
			this.gcBoost.start();
		}

		// Set only after every resume step, including the subclass hook and memory monitor, has
		// run.
		resumed = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// The subclass stops before the host, the reverse of onStart.
		this.onAppStop();

		this.gameHost.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// An activity finished in onCreate for want of a game gets only onDestroy.
		if (this.gameHost == null) {
			return;
		}
		// The host is told first, then the WebViews are destroyed and the subclass hook runs last.
		this.gameHost.onDestroy();

		this.releaseWebViews();

		this.onAppDestroy();
	}

	private void releaseWebViews() {
		// Destroys only the WebViews that were created; the loading WebView is looked up by id
		// inside the loading view.
		if (this.dashboardWebComponent != null) {
			final WebView dashboardWebView = this.dashboardWebComponent.getWebView();
			WebUtils.destroyWebView(dashboardWebView);
		}
		if (this.gameWebComponent != null) {
			final WebView gameWebView = gameWebComponent.getWebView();
			WebUtils.destroyWebView(gameWebView);
		}
		if (this.loadingView != null) {
			final WebView loadingWebView = (WebView) this.loadingView.findViewById(Resources.Ids.wq_loading_webview);
			WebUtils.destroyWebView(loadingWebView);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		
		// onAppRestart runs after the framework restart and before the onStart that follows it.
		this.onAppRestart();
	}

	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);
		// The payload is forwarded only when notifications are enabled, the intent carries a
		// payload and initRemoteNotifications has created the listener. gameHost.onNewIntent is
		// called in every case.
		if (this.gameHost.isRemoteNotificationEnabled() && PayloadUtils.hasPayload(data)
				&& this.remoteNotificationListener != null) {
			// Notification payloads reach the listener before the host sees the same intent.
			this.remoteNotificationListener.onNewIntent(this, data);
		}
		this.gameHost.onNewIntent(data);
	}

	public GameHost getGameHost() {
		// Null only when onCreate finished early for want of a game host.
		return this.gameHost;
	}

	public GameWebComponent getGameWebComponent() {
		return this.gameWebComponent;
	}

	// //////////////////////////////////////////////////////////////////////////
	// UI components
	// //////////////////////////////////////////////////////////////////////////

	protected ViewFlipper viewFlipper;

	/**
	 * Width in pixels of the window's visible display frame as measured in onCreate; screenHeight
	 * is measured the same way.
	 */
	protected float screenWidth;

	protected float screenHeight;

	protected FrameLayout gameContainer;

	protected View gameHeaderView;

	protected View loadingView;

	protected DashboardWebComponent dashboardWebComponent;

	protected GameWebComponent gameWebComponent;

	protected Animation showDashboardAnimation;

	protected Animation hideDashboardAnimation;

	protected Animation showGameAnimation;

	protected Animation hideGameAnimation;

	protected void syncCookies() {
		// Each cookie goes both to the WebView cookie manager under the game server URL and to the
		// HTTP client's store, then sync flushes the WebView cookies. It needs cookieStore, so it
		// must follow configureHttpClient.
		final CookieManager cookieManager = CookieManager.getInstance();
		final String cookieUrl = this.gameHost.gameServerURL();

		for (final Cookie cookie : buildCookies()) {
			cookieManager.setCookie(cookieUrl, CookieUtil.toCookieString(cookie));
			this.cookieStore.addCookie(cookie);
		}
		CookieSyncManager.getInstance().sync();
	}

	protected List<Cookie> buildCookies() {
		// Scopes every cookie to the game server host. Production gets seven cookies; other modes
		// get an eighth carrying the server mode. The version type joins "Android-" with the
		// region, so a region of JP gives Android-JP. The device cookie holds DeviceIds.hash of
		// the device id.
		final String domain = this.gameHost.gameServerHost();

		final List<Cookie> cookies = new ArrayList<Cookie>();
		cookies.add(CookieUtil.createCookie(domain, "WEBQROOM_VERSION_TYPE", "Android-" + this.gameHost.region(), null));
		cookies.add(CookieUtil.createCookie(domain, "WEBQROOM_VERSION_CODE", "3", null));
		cookies.add(CookieUtil.createCookie(domain, "WEBQROOM_VERSION_NAME", "1.2", null));
		cookies.add(CookieUtil.createCookie(domain, "WEBQROOM_APP_ID", this.gameHost.appId(), null));
		cookies.add(CookieUtil.createCookie(domain, "WEBQROOM_APP_VERSION_CODE", String
				.valueOf(AppConfig.getInstance().getVersionCode()), null));
		cookies.add(CookieUtil.createCookie(domain, "WEBQROOM_APP_MARKET_CODE", SdkFactory.getModule().getMarket(), null));
		cookies.add(CookieUtil.createCookie(domain, "WEBQROOM_DEVICE_ID", DeviceIds.hash(AppConfig.getInstance().getDeviceId()),
				null));
		if (this.gameHost.serverMode() != ServerMode.PRODUCTION) {
			cookies.add(CookieUtil.createCookie(domain, "WEBQROOM_SERVER_MODE", String.valueOf(this.gameHost.serverMode()), null));
		}
		return cookies;
	}

	/**
	 * TOPページがロード済みかどうかのフラグ.
	 */
	protected boolean topPageLoaded;

	/**
	 * TOPページをロード.
	 */
	public void loadTopPage() {
		// The flag is set before the load starts, so a second call during the load takes the else
		// branch and only makes the view visible.
		if (!this.topPageLoaded) {
			this.topPageLoaded = true;
			this.gameWebComponent.loadUrl(this.gameHost.topURL(), new CustomWebViewClient.NoOpWebViewListener() {
				@Override
				public void onPageFinished(final WebView view, final String url) {
					// The splash is destroyed and cleared once, so runAfterSplash runs tasks
					// immediately afterwards.
					if (splashScreen != null) {
						splashScreen.destroy();
						splashScreen = null;
					}
					// With a loading view, showGameAfterLoading swaps it for the game with an
					// animation; without one the game is simply made visible.
					if (loadingView != null) {
						showGameAfterLoading();
					} else {
						gameWebComponent.setVisibility(View.VISIBLE);
					}
					// The saved launch intent is replayed only after the game is visible, both on
					// first load and on later calls.
					handlePendingIntent();
				}
			});
		} else {
			this.gameWebComponent.setVisibility(View.VISIBLE);
			this.handlePendingIntent();
		}
	}

	private void handlePendingIntent() {
		// Goes through this.onNewIntent, so subclass overrides, notification forwarding and the
		// host all see the launch intent; clearing it afterwards stops a second delivery.
		if (this.intent != null) {
			this.onNewIntent(this.intent);
			this.intent = null;
		}
	}

	/**
	 * アプリ起動時のローディング画面を全画面で表示.
	 * 
	 * @param callback コールバック（ローディング画像表示終了）
	 */
	protected void showLoadingView(final Animation.AnimationListener callback) {
		// The splash and its progress view are hidden but not destroyed; loadTopPage destroys them
		// later.
		if (this.splashScreen != null) {
			this.splashScreen.hideProgressView();
			this.splashScreen.hide();
		}
		if (this.loadingView == null) {
			// Without a loading view, the callback is invoked directly with a null animation, so
			// it fires at once.
			callback.onAnimationEnd(null);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this, Resources.Animation.wq_show_loading);
			if (callback != null) {
				anim.setAnimationListener(callback);
			}
			this.loadingView.setVisibility(View.VISIBLE);
			this.loadingView.setAnimation(anim);
		}
	}

	/**
	 * アプリ起動時のローディング画面を消し、次いでゲーム画面を表示.
	 */
	protected void showGameAfterLoading() {
		// Requires loadingView to be non-null; loadTopPage calls this only in that case.
		this.loadingView.setVisibility(View.GONE);
		this.gameWebComponent.setVisibility(View.VISIBLE);
		this.gameWebComponent.setAnimation(AnimationUtils.loadAnimation(this, Resources.Animation.wq_show_game_first));
	}

	/**
	 * {@link GameHost.CommunityButtonAction#SHOW_DASHBOARD}
	 * の場合にダッシュボードを表示.
	 */
	public void showDashboard() {
		// The dashboard URL is loaded lazily, only on the first show while the status is still
		// INIT; every show marks the dashboard shown.
		if (this.dashboardWebComponent.getStatus() == BaseWebView.Status.INIT) {
			this.dashboardWebComponent.loadUrl(this.gameHost.dashboardURL());
		}
		// Every show marks the dashboard shown; onKeyDown routes Back to the dashboard only while
		// its status is SHOWN.
		this.dashboardWebComponent.notifyWebViewShown();
		this.viewFlipper.setInAnimation(this.showDashboardAnimation);
		this.viewFlipper.setOutAnimation(this.hideGameAnimation);
		// Flips from the game child to the dashboard child, using the dashboard-in and game-out
		// animations; hideDashboard reverses this with showPrevious.
		this.viewFlipper.showNext();
	}

	/**
	 * ダッシュボードを非表示.
	 */
	public void hideDashboard() {
		// Uses the reverse pair of animations from showDashboard, then notifies the dashboard that
		// it is hidden so Back goes to the game again.
		this.viewFlipper.setInAnimation(this.showGameAnimation);
		this.viewFlipper.setOutAnimation(this.hideDashboardAnimation);
		this.viewFlipper.showPrevious();

		this.dashboardWebComponent.notifyWebViewHidden();
	}

	private void setupLoadingView() {
		// createLoadingView returns null when the host has no loading URL, and then nothing is
		// loaded.
		this.loadingView = this.createLoadingView();
		if (this.loadingView != null) {
			this.loadLoadingUrl(this.loadingView);
		}
	}

	protected void measureScreen() {
		// Uses the decor view's visible frame, so areas outside the visible frame are left out of
		// the measured size.
		Rect rect = new Rect();
		Window window = this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		this.screenWidth = rect.right - rect.left;
		this.screenHeight = rect.bottom - rect.top;
	}

	/**
	 * Guards setupViews so repeated calls do not add the same views to the content a second time.
	 */
	private boolean viewsInitialized;

	protected void setupViews() {
		// Only the first call builds the layout; later calls return at once.
		if (this.viewsInitialized) {
			return;
		}

		final LayoutInflater inflater = this.getLayoutInflater();

		this.viewFlipper = (ViewFlipper) inflater.inflate(Resources.Layout.wq_main, null);
		// The flipper is added to the content before the lookups below, so the activity-wide
		// findViewById can find the game WebView inside it.
		this.addContentView(this.viewFlipper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// ゲーム画面を構成
		this.gameContainer = (FrameLayout) this.viewFlipper.findViewById(Resources.Ids.wq_game_view);
		final WebView webViewGame = (WebView) this.findViewById(Resources.Ids.wq_game_webview);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The host's header and footer heights in dp are converted to pixel margins so the game
		// page sits between them; for example, 48 dp at density 1.5 gives 72 px.
		layoutParams.topMargin = Math.round(this.gameHost.gameHeaderHeightByDP() * this.getResources().getDisplayMetrics().density);
		layoutParams.bottomMargin = Math.round(this.gameHost.gameFooterHeightByDP() * this.getResources().getDisplayMetrics().density);
		webViewGame.setLayoutParams(layoutParams);

		// ゲームインデケータ用のView
		final View gameProgressView = this.gameHost.buildGameProgessView();
		// The progress view is added as a full-screen overlay on top of the flipper;
		// attachFloatingViews may later move it into its own window.
		this.addContentView(gameProgressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.gameWebComponent = this.gameHost.newGameWebComponent(this.gameContainer, webViewGame, gameProgressView);

		final FrameLayout.LayoutParams gameHeaderLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		this.gameHeaderView = this.gameHost.buildGameHeader();
		if (this.gameHeaderView != null) {
			this.gameContainer.addView(this.gameHeaderView, gameHeaderLayoutParams);
			// Header and footer are registered with the game component along with being added to
			// the container.
			this.gameWebComponent.addSubordinateView(this.gameHeaderView);
		}

		final FrameLayout.LayoutParams gameFooterLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		final View gameFooterView = this.gameHost.buildGameFooter();
		if (gameFooterView != null) {
			this.gameContainer.addView(gameFooterView, gameFooterLayoutParams);
			this.gameWebComponent.addSubordinateView(gameFooterView);
		}

		// ダッシュボードがある場合は構成
		if (this.gameHost.communityButtonAction() == GameHost.CommunityButtonAction.SHOW_DASHBOARD) {
			// ダッシュボードインデケータ用のView
			final View dashboardProgressView = inflater.inflate(Resources.Layout.wq_dashboard_progress, null);
			// The dashboard pieces and its four animations exist only when the community button
			// action is SHOW_DASHBOARD; otherwise dashboardWebComponent stays null and the
			// back-key and lifecycle code skip it.
			this.addContentView(dashboardProgressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			final View dashboardView = this.viewFlipper.findViewById(Resources.Ids.wq_dashboard_view);
			final WebView dashboardWebView = (WebView) this.findViewById(Resources.Ids.wq_dashboard_webview);
			this.dashboardWebComponent = this.gameHost.newDashboardWebComponent(dashboardView, dashboardWebView, dashboardProgressView);

			ButtonUtil.setBackground(this, (Button) dashboardView.findViewById(Resources.Ids.wq_hide_dashboard_button));
			ButtonUtil.setBackgroundWithWidth(this, (Button) dashboardView.findViewById(Resources.Ids.wq_dashboard_logo_button));
			this.setupDashboardButtons();

			this.showDashboardAnimation = AnimationUtils.loadAnimation(this, Resources.Animation.wq_show_dashboard);
			this.hideDashboardAnimation = AnimationUtils.loadAnimation(this, Resources.Animation.wq_hide_dashboard);
			this.showGameAnimation = AnimationUtils.loadAnimation(this, Resources.Animation.wq_show_game);
			this.hideGameAnimation = AnimationUtils.loadAnimation(this, Resources.Animation.wq_hide_game);
		}

		// When the host uses Flash Player, the header and progress views are moved out of the
		// content into separate sub-panel windows.
		if (this.gameHost.isFlashPlayerUsed()) {
			this.attachFloatingViews();
		}

		this.gameHost.customizeGameView(this.gameContainer);

		// The components are frozen once the layout is complete; the dashboard one exists only in
		// the dashboard case.
		this.gameWebComponent.freeze();
		if (this.gameHost.communityButtonAction() == GameHost.CommunityButtonAction.SHOW_DASHBOARD) {
			this.dashboardWebComponent.freeze();
		}
		// The loading view is added last so it is drawn above everything else until
		// showGameAfterLoading hides it.
		if (this.loadingView != null) {
			this.addContentView(this.loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}

		this.viewsInitialized = true;
	}

	/**
	 * Set once by attachFloatingViews and never cleared, so each pause removes the windows and
	 * each resume adds them back.
	 */
	protected boolean floatingViewsAttached;

	/**
	 * ゲームのヘッダーとプログレスのViewのAttach処理.
	 */
	private void attachFloatingViews() {
		// Each view must be removed from its current parent before the WindowManager can add it;
		// the sub-panel windows are not focusable and not touch-modal, so touches outside them
		// reach the activity window.
		if (this.gameHeaderView != null) {
			ViewGroup contentView = (ViewGroup) this.gameHeaderView.getParent();
			contentView.removeView(this.gameHeaderView);
			final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSPARENT);
			windowParams.gravity = Gravity.TOP;
			this.getWindowManager().addView(this.gameHeaderView, windowParams);
		}

		View gameProgressView = this.gameWebComponent.getProgressView();
		ViewGroup contentView = (ViewGroup) gameProgressView.getParent();
		contentView.removeView(gameProgressView);
		final WindowManager.LayoutParams progressWindowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSPARENT);
		// The progress view always gets a window, while the header gets one only when the host
		// built a header.
		this.getWindowManager().addView(gameProgressView, progressWindowParams);

		this.floatingViewsAttached = true;
	}

	/**
	 * ゲームヘッダーとプログレス表示のDetach処理.
	 */
	private void detachFloatingViews() {
		// Removes the same windows attachFloatingViews added but keeps the flag, so
		// reattachFloatingViews can add them back.
		if (this.floatingViewsAttached) {
			if (this.gameHeaderView != null) {
				this.getWindowManager().removeView(this.gameHeaderView);
			}
			this.getWindowManager().removeView(this.gameWebComponent.getProgressView());
		}
	}

	private void reattachFloatingViews() {
		// Builds window parameters identical to attachFloatingViews, so the windows come back with
		// the same size, gravity and flags.
		if (this.floatingViewsAttached) {
			if (this.gameHeaderView != null) {
				final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSPARENT);
				windowParams.gravity = Gravity.TOP;
				this.getWindowManager().addView(this.gameHeaderView, windowParams);
			}
			final WindowManager.LayoutParams progressWindowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSPARENT);
			this.getWindowManager().addView(this.gameWebComponent.getProgressView(), progressWindowParams);
		}
	}

	/**
	 * 独自のローディング画面を表示する場合用のView.
	 * 
	 * @return ローディング画面
	 */
	@SuppressWarnings("deprecation")
	protected View createLoadingView() {
		// No loading URL means no loading view, and the game is shown directly after the top page
		// loads.
		if (this.gameHost.loadingURL() == null) {
			return null;
		}

		final View view = this.getLayoutInflater().inflate(Resources.Layout.wq_loading, null);

		WebUtils.setSoftwareLayer(view);
		
		final WebView webView = (WebView) view.findViewById(Resources.Ids.wq_loading_webview);
		// Scrollbars and long-press are turned off and app cache is disabled on the loading
		// WebView.
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setLongClickable(false);
		webView.setWebViewClient(new CustomWebViewClient(this, webView));
		webView.getSettings().setAppCacheEnabled(false);
		return view;
	}

	protected void loadLoadingUrl(final View loadingView) {
		// Runs only for an existing loading view, which implies the host gave a non-null loading
		// URL.
		final WebView loadingWebView = (WebView) loadingView.findViewById(Resources.Ids.wq_loading_webview);
		final String loadingURL = this.gameHost.loadingURL();
		// URLs ending in .gif, .jpg or .png are wrapped in a page that stretches the image to full
		// width on black. The assets base URL makes a relative name such as splash.png resolve
		// against the app's assets. Any other URL loads directly.
		if (loadingURL.endsWith(".gif") || loadingURL.endsWith(".jpg") || loadingURL.endsWith(".png")) {
			final String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\" "
					+ "/><style type=\"text/css\">body { margin: 0; background-color: black; } img { width: 100%; }"
					+ "</style></head><body><img src=\"" + loadingURL + "\" /></body></html>";

			loadingWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", null, null);
		} else {
			loadingWebView.loadUrl(loadingURL);
		}
	}

	/**
	 * Wires the dashboard's hide, back, reload and home buttons; home reloads the host's dashboard
	 * URL rather than going back through history.
	 */
	private void setupDashboardButtons() {
		((Button) this.findViewById(Resources.Ids.wq_hide_dashboard_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				hideDashboard();
			}
		});
		((Button) this.findViewById(Resources.Ids.wq_dashboard_back_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (dashboardWebComponent.canGoBack()) {
					dashboardWebComponent.goBack();
				}
			}
		});
		((Button) this.findViewById(Resources.Ids.wq_dashboard_reload_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dashboardWebComponent.reload();
			}
		});
		((Button) this.findViewById(Resources.Ids.wq_dashboard_home_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dashboardWebComponent.loadUrl(gameHost.dashboardURL());
			}
		});
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is always consumed. A shown dashboard goes back in its history or closes once the
		// history is empty. Otherwise the game goes back in its history if it can. Failing both, a
		// two-button dialog asks whether to finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((this.dashboardWebComponent != null) && (this.dashboardWebComponent.getStatus() == BaseWebView.Status.SHOWN)) {
				if (this.dashboardWebComponent.canGoBack()) {
					this.dashboardWebComponent.goBack();
				} else {
					this.hideDashboard();
				}
			} else if ((this.gameWebComponent != null) && this.gameWebComponent.canGoBack()) {
				this.gameWebComponent.goBack();
			} else {
				ConfirmDialogs.showTwoButtonDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * ユーザーIDを保存.
	 */
	protected String userId;

	/**
	 * The stored id is sent as user_id by launchCooperatingApp.
	 */
	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getGameUserId() {
		return this.userId;
	}

	public FrameLayout getGameContainer() {
		return this.gameContainer;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Implementation of game interface
	// //////////////////////////////////////////////////////////////////////////

	public float getScreenWidth() {
		// Pixel width measured by measureScreen in onCreate.
		return this.screenWidth;
	}

	public float getScreenHeight() {
		return this.screenHeight;
	}

	/**
	 * 指定されたアプリIDのゲームを起動.
	 * 
	 * @param appId アプリID
	 */
	public void launchCooperatingApp(final String appId) {
		// Builds the SSO start URL from the dashboard URL, this app's id, the target app id, the
		// hashed device id, the stored user id and this package name. For example, target id 42
		// adds game_b_id=42. ACTION_VIEW hands the URL to whichever app handles it.
		final String url = this.gameHost.dashboardURL() + "/_app_app_sso_start?" + "game_a_id=" + this.gameHost.appId() + "&game_b_id="
				+ appId + "&sdk_device_id=" + DeviceIds.hash(AppConfig.getInstance().getDeviceId()) + "&user_id=" + this.userId
				+ "&package_name=" + this.getPackageName();

		this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// //////////////////////////////////////////////////////////////////////////
	// Interfaces for subclasses
	// //////////////////////////////////////////////////////////////////////////

	protected abstract void initUi();

	/**
	 * Called as the last step of onCreate, after the host's own onCreate.
	 */
	protected abstract void afterCreate();

	/**
	 * Runs in onStart after the host's onStart.
	 */
	protected abstract void onAppStart();

	protected abstract void onAppPause();

	/**
	 * Runs in onResume after the session handler resumes, before the memory monitor starts.
	 */
	protected abstract void onAppResume();

	protected abstract void onAppStop();

	/**
	 * Runs last in onDestroy, after the WebViews are destroyed; it is skipped when onCreate
	 * finished early.
	 */
	protected abstract void onAppDestroy();

	protected abstract void onAppRestart();

	/**
	 * Runs after the splash delay, either once the EULA screen's callback fires or directly when
	 * no EULA screen is shown.
	 */
	protected abstract void onAppReady();

}
