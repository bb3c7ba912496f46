/*
 * Supplies the v2 implementations of the app's sdk interfaces. Each one is created once, when the
 * factory is constructed, and held in a final field, so every create method returns the same
 * instance on each call instead of a new one.
 */
package jp.obdelor.webqroom.v2.sdk;

import jp.obdelor.webqroom.notification.PayloadParser;
import jp.obdelor.webqroom.sdk.ActivityBridge;
import jp.obdelor.webqroom.sdk.Authenticator;
import jp.obdelor.webqroom.sdk.SdkFactory;
import jp.obdelor.webqroom.sdk.SocialService;
import jp.obdelor.webqroom.sdk.VersionInfo;

public class V2SdkFactory extends SdkFactory {
	
	private final Authenticator authorizer = new TokenAuthorizer();
	private final SocialService debit = new DebitAdapter();
	private final VersionInfo sdkInfo = new SdkInfo();
	/**
	 * Uses the fully qualified name because the imported PayloadParser is the field's declared
	 * type, while the instance is the v2 notification parser.
	 */
	private final PayloadParser notification = new jp.obdelor.webqroom.v2.notification.PayloadParser();
	private final ActivityBridge serviceUi = new ServiceUi();
	
	@Override
	public Authenticator createAuthenticator() {
		return authorizer;
	}
	
	@Override
	public SocialService createSocialService() {
		return debit;
	}
	
	@Override
	public VersionInfo createModule() {
		return sdkInfo;
	}
	
	@Override
	public PayloadParser createNotifications() {
		return notification;
	}
	
	@Override
	public ActivityBridge createActivityBridge() {
		return serviceUi;
	}
}
