/*
 * Japan region: the base defaults plus the Japanese locale.
 */
package jp.obdelor.webqroom;

import java.util.Locale;

public class JapanConfig extends BaseRegionConfig {

	@Override
	public Locale getLocale() {
		return Locale.JAPAN;
	}

}
