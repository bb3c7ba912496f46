/*
 * Writes cookies to the WebView CookieManager and to an Apache HttpClient CookieStore. It renders
 * a cookie as name=value, adding an expires attribute only when a date is given. The date uses the
 * fixed pattern "EEE, dd MMM yyyy HH:mm:ss zzz". clearCookie writes to each store that is not null
 * and skips any null one.
 */
package jp.obdelor.webqroom.util;

import android.net.Uri;
import android.webkit.CookieManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieUtil
{
  /**
   * Locale.US keeps day and month names in English whatever the device locale is.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

  static
  {
    // With the zone fixed to UTC, the epoch formats as "Thu, 01 Jan 1970 00:00:00 UTC".
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public static String formatDate(Date date) {
    return dateFormat.format(date);
  }

  public static String toCookieString(Cookie cookie) {
    return buildCookieString(cookie.getName(), cookie.getValue(), cookie.getExpiryDate());
  }

  public static String buildCookieString(String name, String value, Date expires) {
    StringBuilder sb = new StringBuilder();
    // Name and value go in as they are, with no quoting or escaping; name sid and value abc with
    // no expiry give "sid=abc".
    sb.append(name).append("=").append(value);
    if (expires != null) {
      sb.append("; expires=").append(formatDate(expires));
    }
    return sb.toString();
  }

  // Expires the cookie in whichever stores are given by setting an empty value dated at the epoch.
  public static void clearCookie(CookieManager cm, CookieStore cs, String cookieDomain, String cookieName)
  {
    if (cm != null) {
      cm.setCookie(cookieDomain, buildCookieString(cookieName, "", new Date(0L)));
    }
    // The store gets only the host part of the domain string, because Uri.parse(...).getHost()
    // drops the scheme and path.
    if (cs != null)
      cs.addCookie(createCookie(Uri.parse(cookieDomain).getHost(), cookieName, "", new Date(0L)));
  }

  public static Cookie createCookie(String domain, String name, String value, Date expires)
  {
    BasicClientCookie c = new BasicClientCookie(name, value);
    c.setDomain(domain);
    // Path is fixed at root, so the cookie covers every path on the domain.
    c.setPath("/");
    c.setExpiryDate(expires);
    return c;
  }
}
