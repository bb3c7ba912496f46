/*
 * Per-region drawables, SDK factory class name and locale.
 */
package jp.obdelor.webqroom;

import java.util.Locale;

public interface RegionConfig {

	public int getCommunityButtonRes();
	public int getLogoRes();
	public String getSdkFactoryClassName();
	public Locale getLocale();

}
