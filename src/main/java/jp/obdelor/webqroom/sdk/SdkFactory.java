/*
 * Keeps one process-wide factory, chosen by class name at runtime, and hands out SDK components
 * through static getters. init must come first: it loads the named class by reflection, which
 * needs a public no-argument constructor, and only the first call has any effect. Each getter
 * calls the matching create method on every call, so whether it returns a fresh object depends on
 * the subclass. Calling a getter before init throws NullPointerException, because instance is
 * still null.
 */
package jp.obdelor.webqroom.sdk;

import jp.obdelor.webqroom.notification.PayloadParser;

public abstract class SdkFactory
{
  private static SdkFactory instance;

  public static void init(String factoryClassName)
  {
    if (instance == null)
      try
      {
        instance = (SdkFactory)Class.forName(factoryClassName)
          .newInstance();
      }
      catch (IllegalAccessException e)
      {
        throw new RuntimeException("Can't happen!", e);
      }
      catch (InstantiationException e)
      {
        throw new RuntimeException("Can't happen!", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new RuntimeException("SDKFactory class not found. Please check spelling: " + factoryClassName, e);
      }
  }

  public abstract Authenticator createAuthenticator();

  public abstract SocialService createSocialService();

  public abstract VersionInfo createModule();

  public abstract PayloadParser createNotifications();

  public abstract ActivityBridge createActivityBridge();

  public static Authenticator getAuthenticator()
  {
    return instance.createAuthenticator();
  }

  public static SocialService getSocialService() {
    return instance.createSocialService();
  }

  public static VersionInfo getModule() {
    return instance.createModule();
  }

  public static PayloadParser getNotifications() {
    return instance.createNotifications();
  }

  public static ActivityBridge getActivityBridge() {
    return instance.createActivityBridge();
  }
}
