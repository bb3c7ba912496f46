package jp.obdelor.webqroom;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import jp.obdelor.webqroom.bridge.CommandRegistry;
import jp.obdelor.webqroom.notification.NotificationHandler;
import jp.obdelor.webqroom.sdk.ServerMode;
import jp.obdelor.webqroom.sdk.Region;
import jp.obdelor.webqroom.session.Session;

/**
 * You should implement this interface to create new game.
 * 
 * Default implementation is {@link GameBase}.
 * You can extend this class to implement only the method you need to change.
 *
 */
public interface GameHost {
  /**
   * 
   * @return Your game's ID at Game Management Site
   */
  public String appId();

  /**
   * 
   * API key which is used for OAuth request.
   * 
   * consumerKey="sdk_app_id:"+appId
   * 
   * @return api key
   */
  public String consumerKey();

  /**
   * Secret key which is used for calculating the signature for OAuth request.
   * 
   * @return api secret key
   */
  public String consumerSecret();

  /**
   * 
   * @return valid region
   */
  public Region region();

  /**
   * 
   * @return Server mode
   */
  public ServerMode serverMode();

  /**
   * Used when the host config has no gameServerDomain.
   * 
   * @return Game server HOST name.
   */
  public String productionGameServerHost();

  /**
   * Used when the host config has no spWebDomain.
   * 
   * @return SP server HOST name.
   */
  public String productionSocialPlatformHost();

  /**
   * 
   * Builds the handler for the SP login session.
   * 
   * @param activity
   * @return login session handler
   */
  public Session newLoginSessionHandler(BaseGameActivity activity);

  /**
   * 
   * @param url
   * @return whether JavaScript is enabled for the url
   */
  public boolean isJavaScriptEnabled(String url);

  /**
   * return url to load game, including scheme
   * 
   * @return game URL
   */
  public String topURL();

  /**
   * return url to load as game loading screen page.
   * 
   * @return loading URL
   */
  public String loadingURL();

  /**
   * 
   * @return URL for dispatch to WQ_Dashboard
   */
  public String dashboardURL();

  /**
   * Build progress view for Game
   * 
   * @return view for using game content progress.
   */
  public View buildGameProgessView();

  /**
   * 
   * @param gameProgessView : get from {@link #buildGameProgessView()} method
   */
  public void customizeGameView(View gameProgessView);

  /**
   * 
   * @return Game server HOST name.
   */
  public String gameServerHost();

  /**
   * 
   * @return game-server URL, this URL does not contain a path name. Example,
   *         http://192.168.0.1
   */
  public String gameServerURL();

  /**
   * The URL is determined to be the game URL or not on the basis of the
   * game server host.
   * 
   * @param url
   * @return true if it's inside game URL.
   * @see #gameServerHost()
   */
  public boolean isInGameURL(String url);

  /**
   * set this to be false if you don't need flash player.
   */
  public boolean isFlashPlayerUsed();

  /**
   * Action of the community button on the game header.
   */
  public static enum CommunityButtonAction {
    /**
     * Hide the communityButton.
     */
    INVISIBLE,
    /**
     * Show the communityButton and has the function to run SP App.
     */
    LAUNCH_PORTAL_APP,
    /**
     * Shows the communityButton and has functions to dashboard.
     */
    SHOW_DASHBOARD
  }

  /**
   * @return action of the community button
   */
  public CommunityButtonAction communityButtonAction();

  public void onCreate();

  public void onStart();

  public void onResume();

  public void onPause();

  public void onStop();

  public void onDestroy();

  public void onNewIntent(Intent intent);

  public boolean isRemoteNotificationEnabled();

  public NotificationHandler newRemoteNotificationListener();

  public void registerCommand(CommandRegistry r);

  public GameSplashScreen newGameSplashScreen(BaseGameActivity activity);

  public EulaView newMakeConfirmEULAPPScreen(BaseGameActivity activity);

  public void initialize(BaseGameActivity activity);

  /**
   * 空きメモリが android.app.ActivityManager.MemoryInfo.threshold * この値より
   * 小さい場合に System.gc() を起動する。0は無効。
   * 
   * @return GC起動の閾値係数
   */
  public double forceGCBoost();

  public float gameHeaderHeightByDP();

  public View buildGameHeader();

  public float gameFooterHeightByDP();

  public View buildGameFooter();

  public GameWebComponent newGameWebComponent(View root, WebView webView, View errorView);

  public DashboardWebComponent newDashboardWebComponent(View root, WebView webView,
      View errorView);

  /**
   * If this function return true, WebView is utilized for the full of Hardware Acceleration.
   * 
   * @return the boolean target of applying Hardware Acceleration.
   */
  public boolean hardwareAccelerated();
}
