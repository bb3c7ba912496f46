/*
 * Supplies default GameHost behaviour and leaves the rest of the interface, such as appId, region,
 * topURL and the production hosts, to subclasses. initialize must run first: it stores the
 * activity, reads the region's host config, picks the game server and social platform hosts from
 * it, and derives the URLs that isJavaScriptEnabled, isInGameURL and the URL getters read back.
 * buildGameHeader inflates the header and wires its buttons. Each click first calls the
 * onButtonOnGameHeaderClick hook and then acts on the activity's game web component.
 */
package jp.obdelor.webqroom;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import jp.obdelor.webqroom.bridge.CommandRegistry;
import jp.obdelor.webqroom.notification.NotificationHandler;
import jp.obdelor.webqroom.sdk.ActivityBridge;
import jp.obdelor.webqroom.sdk.SdkFactory;
import jp.obdelor.webqroom.util.ButtonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To create the variable game, Create subclass of this class and implement its
 * method
 */
public abstract class GameBase implements GameHost {
  private final static String TAG = GameBase.class.getSimpleName();

  private static final float HEADER_HEIGHT_DIP = 44;
  /**
   * 45 dp, which is the 44 dp header plus one. gameHeaderHeightByDP returns it, while the header
   * buttons are sized by HEADER_HEIGHT_DIP alone.
   */
  private static final float HEADER_BLOCK_HEIGHT_DIP = HEADER_HEIGHT_DIP + 1;

  private BaseGameActivity activity;
  private String gameServerHost;
  private String socialPlatformHost;
  private String gameServerURL;
  private String gameActionURLBase;

  private static final String SCHEME_HTTP = "http";
  private static final String SCHEME_HTTPS = "https";
  private String dashboardURL;

  @Override
  public String consumerKey() {
    // With appId "123" this gives "sdk_app_id:123".
    return "sdk_app_id:" + appId();
  }

  @Override
  public GameHost.CommunityButtonAction communityButtonAction() {
    // The default is LAUNCH_PORTAL_APP, so the INVISIBLE layout in buildGameHeader applies only
    // when a subclass overrides this.
    return CommunityButtonAction.LAUNCH_PORTAL_APP;
  }

  @Override
  public void initialize(BaseGameActivity activity) {
    this.activity = activity;

    final JSONObject hostConfig = loadHostConfig(activity);

    // The order matters: gameActionURLBase needs gameServerURL, which needs gameServerHost, which
    // needs the host config.
    socialPlatformHost = determineSocialPlatformHost(hostConfig);
    gameServerHost = determineGameServerHost(hostConfig);
    gameServerURL = buildGameServerURL(gameServerHost);
    gameActionURLBase = buildGameActionURLBase(gameServerURL);
    dashboardURL = buildDashboardURL(socialPlatformHost);
  }

  protected JSONObject loadHostConfig(final BaseGameActivity activity) {
    final JSONObject envConfig = activity.getServerConfig();
    final JSONObject hostConfig;
    // Walks regions, then region().name(), then hostConfig. If any key is missing or is not an
    // object, getJSONObject throws JSONException and an empty object is returned, so both host
    // lookups fall back to the production hosts.
    try {
      hostConfig = envConfig.getJSONObject("regions")
          .getJSONObject(region().name()).getJSONObject("hostConfig");
    } catch (final JSONException ignore) {
      return new JSONObject();
    }
    return hostConfig;
  }

  protected String determineSocialPlatformHost(final JSONObject hostConfig) {
    final String key = "spWebDomain";
    // getString throws when the key is absent, which selects the subclass's production host. A key
    // that is present always wins, because serverMode() is not consulted.
    try {
      return hostConfig.getString(key);
    } catch (final JSONException ignore) {
      return productionSocialPlatformHost();
    }
  }

  protected String determineGameServerHost(final JSONObject hostConfig) {
    final String key = "gameServerDomain";
    // Same fallback rule as the social platform host, using productionGameServerHost.
    try {
      return hostConfig.getString(key);
    } catch (final JSONException ignore) {
      return productionGameServerHost();
    }
  }

  @Override
  public final String gameServerHost() {
    return gameServerHost;
  }

  protected String buildGameServerURL(final String gameServerHost) {
    return "http://" + gameServerHost;
  }

  private String buildGameActionURLBase(final String gameServerURL) {
    return gameServerURL + "/_";
  }

  protected String buildDashboardURL(final String host) {
    return "http://" + host;
  }

  public final BaseGameActivity getActivity() {
    return activity;
  }

  @Override
  public boolean isJavaScriptEnabled(final String url) {
    return url != null && url.startsWith(gameActionURLBase);
  }

  @Override
  public View buildGameProgessView() {
    return activity.getLayoutInflater().inflate(
        Resources.Layout.wq_game_progress, null);
  }

  @Override
  public void customizeGameView(final View gameProgressView) {
  }

  @Override
  public String loadingURL() {
    return null;
  }

  @Override
  public String dashboardURL() {
    return dashboardURL;
  }

  @Override
  public String gameServerURL() {
    return gameServerURL;
  }

  protected String socialPlatformHost() {
    return socialPlatformHost;
  }

  @Override
  public GameWebComponent newGameWebComponent(final View root,
      final WebView webView, final View errorView) {
    return new GameWebComponent(activity, root, webView, errorView);
  }

  @Override
  public DashboardWebComponent newDashboardWebComponent(final View root,
      final WebView webView, final View errorView) {
    return new DashboardWebComponent(activity, root, webView, errorView);
  }

  @Override
  public boolean isInGameURL(final String url) {
    // Compares against the gameServerHost that initialize stored.
    return isInGameURL(Uri.parse(url), gameServerHost);
  }

  protected boolean isInGameURL(final Uri uri, final String domain) {
    final String scheme = uri.getScheme();
    // The host with its port where the link gives one, as the host config writes a game server
    // that is not on the default port ("127.0.0.1:8080").
    final String host = (uri.getHost() == null || uri.getPort() < 0) ? uri.getHost() : uri.getHost() + ":" + uri.getPort();

    final boolean result;
    // Relative or malformed URLs parse with a null scheme or host and count as outside the game.
    if (scheme != null && host != null) {
      // Only http or https counts, in any letter case, and the host must equal the domain or be a
      // subdomain of it. For domain "d.test", "d.test" and "a.d.test" match but "xd.test" does
      // not. The port is part of both strings, so domain "d.test" does not match a link to
      // "d.test:8080".
      result = (scheme.equalsIgnoreCase(SCHEME_HTTP) || scheme
          .equalsIgnoreCase(SCHEME_HTTPS))
          && (host.equals(domain) || host.endsWith("." + domain));
    } else {
      result = false;
    }

    return result;
  }

  @Override
  public boolean isFlashPlayerUsed() {
    return true;
  }

  /**
   * These lifecycle hooks, through onNewIntent, are empty, so a subclass overrides only those it
   * needs.
   */
  @Override
  public void onCreate() {

  }

  @Override
  public void onStart() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onNewIntent(final Intent intent) {

  }

  /**
   * Every header button listener calls this first, before the button's own action.
   */
  public void onButtonOnGameHeaderClick() {
  }

  @Override
  public boolean isRemoteNotificationEnabled() {
    return false;
  }

  @Override
  public NotificationHandler newRemoteNotificationListener() {
    return new NotificationHandler();
  }

  @Override
  public void registerCommand(final CommandRegistry r) {
  }

  @Override
  public double forceGCBoost() {
    return 0;
  }

  @Override
  public float gameHeaderHeightByDP() {
    // By default this is the 45 dp value that GameWebComponent.showBalanceButton reads for its top
    // margin.
    return HEADER_BLOCK_HEIGHT_DIP;
  }

  @Override
  public GameSplashScreen newGameSplashScreen(final BaseGameActivity activity) {
    return null;
  }

  @Override
  public EulaView newMakeConfirmEULAPPScreen(final BaseGameActivity activity) {
    return null;
  }

  @Override
  public boolean hardwareAccelerated() {
    return false;
  }

  @Override
  public View buildGameHeader() {
    final View header = activity.getLayoutInflater().inflate(
        Resources.Layout.wq_game_header, null);
    bindEventsOnGameHeader(header);
    ButtonUtil.setBackground(activity, (Button) header
        .findViewById(Resources.Ids.wq_community_button));
    ButtonUtil.setBackgroundWithWidth(activity, (Button) header
        .findViewById(Resources.Ids.wq_game_logo_button));

    // Runs only when a subclass returns INVISIBLE. The new params make back and reload 44 dp
    // squares with 8 dp left margins: at density 2 that is 88 px squares with 16 px margins.
    if (communityButtonAction() == GameHost.CommunityButtonAction.INVISIBLE) {
      final float density = activity.getResources().getDisplayMetrics().density;
      final Button communityButton = (Button) header
          .findViewById(Resources.Ids.wq_community_button);
      // GONE rather than INVISIBLE, so the hidden button takes no space.
      communityButton.setVisibility(View.GONE);

      // 右側のコミュニティボタンが非表示設定の時は、backボタンは左寄せする
      final Button gameBackButton = (Button) header
          .findViewById(Resources.Ids.wq_game_back_button);
      final RelativeLayout.LayoutParams backButtonParams =
          ButtonUtil.createLayoutParams(HEADER_HEIGHT_DIP * density,
              HEADER_HEIGHT_DIP * density);
      backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
      backButtonParams.setMargins(Math.round(8 * density), 0, 0, 0);
      gameBackButton.setLayoutParams(backButtonParams);

      // backボタンの右隣りにreloadボタンを持ってくる
      final Button gameReloadButton = (Button) header
          .findViewById(Resources.Ids.wq_game_reload_button);
      final RelativeLayout.LayoutParams reloadButtonParams =
          ButtonUtil.createLayoutParams(HEADER_HEIGHT_DIP * density,
              HEADER_HEIGHT_DIP * density);
      // RIGHT_OF resolves by id, so this relies on the back button having the id it was given in
      // the layout.
      reloadButtonParams.addRule(RelativeLayout.RIGHT_OF, gameBackButton.getId());
      reloadButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
      reloadButtonParams.setMargins(Math.round(8 * density), 0, 0, 0);
      gameReloadButton.setLayoutParams(reloadButtonParams);
    }
    return header;
  }

  private void bindEventsOnGameHeader(final View header) {
    ((Button) header.findViewById(Resources.Ids.wq_community_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            onButtonOnGameHeaderClick();
            // INVISIBLE falls to the default branch and throws. buildGameHeader sets the button to
            // GONE in that case, so no click is expected there.
            switch (communityButtonAction()) {
              case LAUNCH_PORTAL_APP:
                SdkFactory.getActivityBridge().showCommunityUi(activity, new ActivityBridge.ActivityRequest() {

                });
                break;
              case SHOW_DASHBOARD:
                activity.showDashboard();
                break;
              default:
                throw new RuntimeException("Logic error. Unknown community button action: "
                    + communityButtonAction());
            }
          }
        });
    ((Button) header.findViewById(Resources.Ids.wq_game_back_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            onButtonOnGameHeaderClick();
            final GameWebComponent webComponent = activity.getGameWebComponent();
            // At the start of the history the back button does nothing.
            if (webComponent.canGoBack()) {
              webComponent.goBack();
            }
          }
        });
    ((Button) header.findViewById(Resources.Ids.wq_game_reload_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            onButtonOnGameHeaderClick();
            final GameWebComponent webComponent = activity.getGameWebComponent();
            webComponent.reload();
          }
        });
    ((Button) header.findViewById(Resources.Ids.wq_game_home_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            onButtonOnGameHeaderClick();
            final GameWebComponent webComponent = activity.getGameWebComponent();
            // Home loads the subclass's topURL instead of walking the history.
            webComponent.loadUrl(topURL());
          }
        });
  }

}
