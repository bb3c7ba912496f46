/*
 * Korea region: Korean locale with Korea-specific community button and logo drawables, keeping the
 * default v1 SDK factory.
 */
package jp.obdelor.webqroom;

import java.util.Locale;

public class KoreaConfig extends BaseRegionConfig {

	@Override
	public int getCommunityButtonRes() {
		return Resources.Drawable.wq_community_button_kr;
	}

	@Override
	public int getLogoRes() {
		return Resources.Drawable.wq_logo_kr;
	}

	@Override
	public Locale getLocale() {
		return Locale.KOREA;
	}

}
