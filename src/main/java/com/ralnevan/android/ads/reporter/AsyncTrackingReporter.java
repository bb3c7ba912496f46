package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralnevan.global.android.DebugHostSettings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Observable;

/**
 * Base of the reporters whose tracking is one HTTP GET of the postUrl their configure builds,
 * sent off the main thread. Observers hear a map with "name", "url", "status" ("success" for a
 * 2xx answer, else "failed") and, when the request could not be made, "error".
 * Outside production the host comes from the "trackingHost" debug setting.
 */
public abstract class AsyncTrackingReporter extends Observable implements Advertiser {

    protected String uniqueId;
    protected String postUrl;

    /** Clears what an earlier configure built, so a failed configure leaves nothing to send. */
    @Override
    public boolean configure(Context context) {
        uniqueId = null;
        postUrl = null;
        return true;
    }

    public abstract String getAppId();

    /** Settings.Secure.ANDROID_ID, or null when there is none. */
    protected String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The telephony device id (IMEI/MEID), or null without a phone or the permission to read it. */
    @SuppressWarnings("deprecation")
    protected String getTelephonyDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Sends postUrl on a thread of its own; nothing is sent while postUrl is null. */
    public void sendTracking() {
        final String url = postUrl;
        if (url == null) return;
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("name", AsyncTrackingReporter.this.getClass().getSimpleName());
                info.put("url", url);
                try {
                    URL u = new URL(url);
                    u = new URL(u.getProtocol() + "://" + DebugHostSettings.host("trackingHost", u.getAuthority()) + u.getFile());
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    info.put("status", code / 100 == 2 ? "success" : "failed");
                } catch (Exception e) {
                    info.put("status", "failed");
                    info.put("error", e.toString());
                }
                setChanged();
                notifyObservers(info);
            }
        }, getClass().getSimpleName()).start();
    }

}
