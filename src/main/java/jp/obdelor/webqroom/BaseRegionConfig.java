/*
 * Default region settings: shared button and logo drawables and the v1 SDK factory class name,
 * with subclasses supplying the locale.
 */
package jp.obdelor.webqroom;

public abstract class BaseRegionConfig implements RegionConfig {

	@Override
	public int getCommunityButtonRes() {
		return Resources.Drawable.wq_community_button;
	}

	@Override
	public int getLogoRes() {
		return Resources.Drawable.wq_logo;
	}

	@Override
	public String getSdkFactoryClassName() {
		return "jp.obdelor.webqroom.v1.sdk.V1SdkFactory";
	}

}
