/*
 * US region: US locale and the v2 SDK factory, with the default drawables.
 */
package jp.obdelor.webqroom;

import java.util.Locale;

public class UsConfig extends BaseRegionConfig {

	@Override
	public Locale getLocale() {
		return Locale.US;
	}

	@Override
	public String getSdkFactoryClassName() {
		return "jp.obdelor.webqroom.v2.sdk.V2SdkFactory";
	}

}
