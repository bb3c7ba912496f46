/*
 * Creates the game host at application start. When the host and a region config both exist, it
 * makes the region's locale the default and writes it into the app resources.
 * onConfigurationChanged puts that locale back into each new configuration; with no stored locale,
 * system changes pass through unchanged.
 */
package jp.obdelor.webqroom;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

import jp.obdelor.webqroom.sdk.AppConfig;

public class WebqroomApplication extends Application {
  private GameHost gameHost;
  private RegionConfig configHolder;
  private Locale locale;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (locale != null) {
      newConfig.locale = locale;
      Locale.setDefault(locale);
      getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();

    gameHost = WebUtils.createGame(this);
    // Without a game host none of the setup runs, and getGameHost and getConfigHolder return null.
    if (gameHost != null) {
      // Set app config at runtime
      AppConfig.initialize(this);
      // The region is set here so that getRegion on the next line reads it.
      RegionRegistry.setRegion(gameHost.region());
      configHolder = RegionRegistry.getRegion();

      if (configHolder != null) {
        Configuration config = this.getBaseContext().getResources().getConfiguration();

        locale = configHolder.getLocale();
        Locale.setDefault(locale);
        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config,
            getBaseContext().getResources().getDisplayMetrics());
      }
    }
  }

  public GameHost getGameHost() {
    return gameHost;
  }

  public RegionConfig getConfigHolder() {
    return configHolder;
  }
}
