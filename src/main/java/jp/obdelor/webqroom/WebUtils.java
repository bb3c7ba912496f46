/*
 * Static helpers for the game shell: a network check that can warn the user with a dialog, the
 * app's label, the launcher activity, the GameHost named in manifest meta-data, WebView teardown,
 * and forcing software rendering on a view. The package lookups report the failures they catch as
 * an empty string or null.
 */
package jp.obdelor.webqroom;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;

public class WebUtils {

    private static final String TAG = WebUtils.class.getSimpleName();

    private WebUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as
        // disconnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }

    /**
     * Gives the same answer as isNetworkConnected, but also shows a one-button dialog when
     * offline; the dialog's click does nothing, so callers must act on the false result
     * themselves.
     */
    public static boolean ensureNetworkConnected(Context context) {
        if (!isNetworkConnected(context)) {
            ConfirmDialogs.showOneButtonDialog(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing to do when the dialog is dismissed.
                }
            });
            return false;
        }
        return true;
    }

    public static String getAppName(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationLabel(context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), 0))
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            // The empty string stands for "no label" when the package's own info cannot be found.
            return "";
        }
    }

    /**
     * Picks the first declared activity whose class extends BaseGameActivity, or else falls back
     * to the first activity declared; it returns null when no activity name is found.
     */
    public static ComponentName findLauncherActivity(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            String activityName = null;
            for (ActivityInfo info : packageInfo.activities) {
                // The fallback is recorded before the class check, so even an activity whose class
                // cannot be loaded can become the fallback.
                if (activityName == null) {
                    activityName = info.name;
                }
                Class<?> clazz;
                try {
                    clazz = Class.forName(info.name);
                } catch (ClassNotFoundException e) {
                    // Classes that cannot be loaded are skipped rather than ending the search.
                    continue;
                }
                if (BaseGameActivity.class.isAssignableFrom(clazz)) {
                    activityName = info.name;
                    break;
                }
            }
            return activityName != null ? new ComponentName(packageName, activityName) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Instantiates the class named by the "game_class" meta-data entry through its no-argument
     * constructor; it returns null when the entry is absent.
     */
    public static GameHost createGame(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String gameClass = metaData == null ? null : metaData.getString("game_class");
            if (gameClass == null) {
                return null;
            }

            @SuppressWarnings("unchecked")
            Class<? extends GameHost> klass = (Class<? extends GameHost>)Class.forName(gameClass);
            // newInstance needs a public no-argument constructor; without one, the exceptions
            // caught below lead to null.
            return klass.newInstance();
        } catch (PackageManager.NameNotFoundException e) {
            // Any failure to resolve or create the configured game yields null.
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    /**
     * Loading is stopped and both clients detached before destroy, so the custom clients get no
     * further callbacks from this view.
     */
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
        }
    }

    public static void setSoftwareLayer(View view) {
        if (view != null) {
            // setLayerType exists only from Honeycomb on, so on older versions the view is left
            // unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return;
            }
            try {
                // Looking the method up reflectively means its absence ends in
                // NoSuchMethodException below; a null Paint selects the default paint.
                View.class.getMethod("setLayerType", new Class<?>[] { int.class, Paint.class })
                        .invoke(view, new Object[] { View.LAYER_TYPE_SOFTWARE, null });
            } catch (IllegalArgumentException e) {
                // Wrong argument types would mean the reflective call itself is malformed, so this
                // case is rethrown unchecked instead of being ignored.
                throw new RuntimeException("Logic error", e);
            } catch (SecurityException e) {
                // The layer type cannot be changed; leave the view as it is.
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
    }
}
