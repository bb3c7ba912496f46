/*
 * Reports version data: the SDK version comes from the SDK singleton, and the market name is a
 * fixed string.
 */
package jp.obdelor.webqroom.v2.sdk;

import com.ralnevan.global.android.Ralnevan;

import jp.obdelor.webqroom.sdk.VersionInfo;

public class SdkInfo implements VersionInfo {
	
	@Override
	public String getVersion() {
		return Ralnevan.getInstance().getSDKVersion();
	}
	
	@Override
	public String getMarket() {
		return "GOOGLE_ANDROID_MARKET";
	}
}
