package com.ralnevan.global.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerMode;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.util.MessageDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This Activity class should be used by the developers to provide consistency across the apps<br><br>
 * It is used along with {@link com.ralnevan.global.android.Ralnevan} class to
 * automatically initialize {@code Ralnevan} and re-initialize the static data Ralnevan
 * might need. It is also used to handle Ralnevan UI events <br><br>
 * It is recommended that you use this Activity when you want your Activity
 * to be able to use Ralnevan and its features.
 *
 */
public class RalnevanActivity extends FragmentActivity {

    /**
     * Seed for the key used by both encrypt and decrypt. If it changes, bundles saved earlier no
     * longer decrypt, and decrypt returns empty strings for them.
     */
    private static String keySeed = "vZ7ZUDkSve7CZ2DVUj8nLYlQEheafj4CYArRP4xztFbSAiMznOPb7MCDhHlP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restore must run first because the network check only acts once Ralnevan is initialized.
        RalnevanActivity.restoreInitData(this, savedInstanceState);
        RalnevanActivity.checkNetworkAndFinish(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RalnevanActivity.saveInitData(this, outState);
    }

    /**
     * Overrides the onPause() and calls Ralnevan.onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        Ralnevan.getInstance().onPause();
    }

    /**
     * Overrides the onResume() and calls Ralnevan.onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Ralnevan.getInstance().onResume();
    }

    /**
     * Shows the no-network dialog and finishes the activity only when Ralnevan is initialized, the
     * network is unavailable, and the "RalnevanActivityCheckNetwork" extra is not false. The extra
     * defaults to true, and so does a missing intent.
     */
    static void checkNetworkAndFinish(Activity activity) {
        Intent intent = activity.getIntent();
        boolean performNetworkCheck =
            (intent != null) ? intent.getBooleanExtra("RalnevanActivityCheckNetwork", true) : true;
        boolean showNoNetworkDialog =
            Ralnevan.isInitialized() && !Ralnevan.__private.isNetworkAvailable() && performNetworkCheck;

        if (showNoNetworkDialog) {
            // A child activity, such as one inside a TabActivity, shows the dialog on its parent,
            // because the child itself is finished right after.
            Activity activityParent = activity.getParent();
            if (activityParent == null) {
                activityParent = activity;
            }

            MessageDialog.create(
                activityParent,
                Ralnevan.__private.getLocalizedString("no_network_message")).show();
            activity.finish();
        }
    }

    static void finishIfNotTaskRoot(Activity activity) {
        if (!activity.isTaskRoot()) {
            Logger.debug("RalnevanMainActivity", "Main Activity is not the root. Finishing Main Activity instead of launching.");
            activity.finish();
        }
    }

    /**
     * Used to save basic init data so it can be used to re-initialize Ralnevan
     * @param context, bundle
     */
    public static void saveInitData(Context context, Bundle bundle) {

        // Each value is stored encrypted and hex-encoded. A null value becomes "" here and reads
        // back as "" after decrypt, not as null.
        bundle.putString("serverMode", RalnevanActivity.encrypt(Ralnevan.getInstance().getServerMode().toString()));
        bundle.putString("appKey", RalnevanActivity.encrypt(Ralnevan.getInstance().getAppKey()));
        bundle.putString("appVersion", RalnevanActivity.encrypt(Ralnevan.getInstance().getAppVersion()));
        bundle.putString("socialConsumerKey", RalnevanActivity.encrypt(Ralnevan.__private.getConsumerCredentials().getConsumerKey()));
        bundle.putString("socialConsumerSecret", RalnevanActivity.encrypt(Ralnevan.__private.getConsumerCredentials().getConsumerSecret()));

        try {
            // If this lookup fails, no code is stored, and restoreInitData reads the missing key
            // as 0.
            bundle.putInt("appVersionCode",
                          context.getPackageManager().
                                          getPackageInfo(context.getPackageName(), 0).
                                          versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to restore basic init data so it can be used to re-initialize Ralnevan
     * @param activity, bundle
     */
    public static void restoreInitData(Activity activity, Bundle bundle) {

        // If Ralnevan is already initialized or no bundle, return, nothing to restore
        if ( Ralnevan.isInitialized() || bundle == null ) {
            return;
        }

        Logger.debug( "RalnevanActivity", "Ralnevan not initialized, re-initializing");

        String serverMode, appKey, appVersion, socialConsumerKey, socialConsumerSecret;
        int storedAppVersionCode;

        serverMode = RalnevanActivity.decrypt(bundle.getString("serverMode"));
        appKey =  RalnevanActivity.decrypt(bundle.getString("appKey"));
        appVersion = RalnevanActivity.decrypt(bundle.getString("appVersion"));
        socialConsumerKey = RalnevanActivity.decrypt(bundle.getString("socialConsumerKey"));
        socialConsumerSecret = RalnevanActivity.decrypt(bundle.getString("socialConsumerSecret"));
        // A missing key reads as 0.
        storedAppVersionCode = bundle.getInt("appVersionCode");

        Logger.debug("RalnevanActivity",
                     "Init data: server: " + serverMode + ", appkey: " + appKey +
                     ", appVersion: " + appVersion + ", storedAppVersionCode: " +
                     storedAppVersionCode);

        // Stays -1 if the package lookup fails, which normally differs from the stored code and
        // leads to a restart.
        int currentVersionCode = -1;
        try {
            currentVersionCode =
                activity.getPackageManager().
                getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (currentVersionCode != storedAppVersionCode) {
            // Do not re-initialize with data saved by another version,
            // return to the main activity instead.
            Logger.debug("RalnevanActivity",
                         "Version code mismatch: " + currentVersionCode +
                         " vs " + storedAppVersionCode);

            RalnevanActivity.restartMainActivity(activity);

        } else { // Version codes are the same, let's try re-initializing

            try {
                // ServerMode.valueOf throws IllegalArgumentException when serverMode is empty or
                // is not a constant name; it is caught below like the others.
                Ralnevan.getInstance().initialize(activity,
                                                ServerMode.valueOf(serverMode), appKey,
                                                appVersion, socialConsumerKey, socialConsumerSecret);

            } catch (IEventReporter.EventReportException e) {
                e.printStackTrace();
            } catch (InvalidParameterException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The caught exceptions are only printed, so this check decides whether to fall back
            // to a restart.
            if (!Ralnevan.isInitialized()) {
                // If no ability to init, go back to main activity
                RalnevanActivity.restartMainActivity(activity);
            }
        }
    }

    private static void restartMainActivity(Activity activity) {

        try {
            // Launch the default activity if possible
            Intent intent = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());

            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // The resulting NullPointerException here becomes the RuntimeException below.
            // CLEAR_TOP reuses an existing instance and closes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);

        } catch (NullPointerException e) {
            throw new RuntimeException("No main activity found");
        }
    }

    /**
     * Encrypts the input string and converts to hex
     * @param str
     * @return encrypted, hex value of string
     */
    public static String encrypt(String str) {
        if (str == null) {
            return "";
        }

        byte[] rawKey, text, encrypted;

        try {
            rawKey = deriveAesKey(keySeed.getBytes());
            text = str.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(text);
            return toHexString(encrypted);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypts the input hex string
     * @param str
     * @return decrypted string, clear text
     */
    public static String decrypt(String str) {

        byte[] rawKey, text, decrypted;

        decrypted = new byte[]{};
        try {
            rawKey = deriveAesKey(keySeed.getBytes());
            if (str == null) {
                text = new byte[]{};
            } else {
                int len = str.length() / 2;
                text = new byte[len];
                for (int i = 0; i < len; i++)
                    text[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
            }

            if (text.length != 0) {
                SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                decrypted = cipher.doFinal(text);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String(decrypted);
    }

    /**
     * encrypt and decrypt both call this with keySeed and need identical key bytes on every call
     * to round-trip values.
     */
    private static byte[] deriveAesKey(byte[] seed) throws NoSuchAlgorithmException {
        // Derives a 128-bit AES key from the SHA-256 of the seed. (A SHA1PRNG seeded with it gives
        // a new key on every call since Android 7, so saved values no longer decrypted.)
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
    }

    private static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }

        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer(b.length * 2);

        for (int i = 0; i < b.length; i++) {
            // The high nibble is written first, then the low one. The & 0x0f mask drops sign
            // extension, so byte -1 gives "FF".
            sb.append(hex.charAt((b[i] >> 4) & 0x0f)).append(hex.charAt(b[i]&0x0f));
        }
        return sb.toString();
    }
}
