/*
 * Sends a Kochava startup request through the AsyncTrackingReporter base class. configure gathers
 * the campaign ID, the first non-loopback IPv4 address, the WebView user agent, and SHA-1 hex
 * hashes of the Android ID and the telephony device ID, then joins them into the inherited
 * postUrl. sendTrackingOnLaunch then calls the inherited sendTracking. If the campaign ID is
 * missing, configure returns false before the URL is built.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

/**
 * {@link Advertiser} implementation for Kochava.
 */
public final class KochavaReporter extends AsyncTrackingReporter implements LaunchReporter {

    /**
     * Returns the first non-loopback IPv4 address over all interfaces, or null when there is none or on
     * SocketException.
     */
    private String getLocalIpAddress() {
        String ipAddress = null;

        try {
            Enumeration<NetworkInterface> interfaces =
                    NetworkInterface.getNetworkInterfaces();

            while ( interfaces.hasMoreElements() ) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses =
                        networkInterface.getInetAddresses();

                while ( addresses.hasMoreElements() ) {
                    InetAddress address = addresses.nextElement();

                    if ( !address.isLoopbackAddress() && address instanceof Inet4Address ) {
                        ipAddress = address.getHostAddress();
                        Log.d(this.getClass().getSimpleName(), "***** IP="+ ipAddress);

                        return ipAddress;
                    }
                }
            }
        } catch ( SocketException ex ) {
            Log.e(this.getClass().getSimpleName(), ex.toString());
        }

        return null;
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first. Masking with 0x0F after
     * the shift keeps the value in the range 0 to 15 even for negative bytes. Example: byte 0xA3
     * gives high nibble 10, which becomes 'a', and low nibble 3, which becomes '3', so the output
     * is "a3". A 20-byte SHA-1 digest becomes 40 characters.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();

        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            // two_halfs counts passes: the post-increment test lets the body run for the values 0
            // and 1, and the second pass uses the low nibble.
            int two_halfs = 0;

            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ?
                        (char) ('0' + halfbyte) :
                        (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while ( two_halfs++ < 1 );
        }

        return buf.toString();
    }

    /**
     * ISO-8859-1 encodes one byte per character, so text.length() equals the byte count given to
     * update. The digest is returned as lowercase hex.
     */
    private static String SHA1(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    @Override
    public boolean configure(Context context) {
        super.configure(context);

        // On the early-return path below, postUrl is not assigned by this method.
        String campaignId = Util.getString(context, "_ad_KochavaCampaignId");

        if ( campaignId == null ) {
            Log.w(this.getClass().getSimpleName(), "Campaign ID not set.");

            return false;
        } else {
            if ( TrackingReceiver.adsLibLoggingEnabled() ) {
                Log.d(this.getClass().getSimpleName(), "Campaign ID: " + campaignId);
            }
        }

        // ip may be null, and string concatenation then puts the text "null" into origination_ip.
        String ip = getLocalIpAddress();
        // A WebView is created only to read its default user agent, which is URL-encoded because
        // it goes into the query string.
        String ua = URLEncoder.encode(new WebView(context).getSettings().getUserAgentString());
        String androidId = getAndroidId(context);

        // A missing Android ID is sent as an empty value; otherwise the ID is replaced by its
        // SHA-1 hex.
        if ( androidId == null ) {
            androidId = "";
        } else {
            try {
                androidId = SHA1(androidId);
            } catch ( NoSuchAlgorithmException e ) {
                e.printStackTrace();
            } catch ( UnsupportedEncodingException e ) {
                e.printStackTrace();
            }
        }

        // The suffix is appended only after SHA1 returns. The parameter name is therefore
        // alt_device_id[imei_sha1] for a hashed ID and alt_device_id[imei] when the device ID is
        // missing.
        String imei = "imei";
        String deviceId = getTelephonyDeviceId(context);

        if ( deviceId == null ) {
            deviceId = "";
        } else {
            try {
                deviceId = SHA1(deviceId);
                imei += "_sha1";
            } catch ( NoSuchAlgorithmException e ) {
                e.printStackTrace();
            } catch ( UnsupportedEncodingException e ) {
                e.printStackTrace();
            }
        }

        // Only the parameter name is URL-encoded, so its brackets become percent escapes; the hex
        // value needs no encoding.
        String altDeviceIdParam =
                URLEncoder.encode("alt_device_id[" + imei + "]") + "=" + deviceId;

        postUrl = "http://control.kochava.com/v1/cpi/startup" +
                "?campaign_id=" + campaignId +
                "&origination_ip=" + ip +
                "&device_ua=" + ua +
                "&device_id=" + androidId +
                "&device_id_type=android_id" +
                "&device_id_is_hashed=true" +
                "&device_hash_method=sha1&" +
                altDeviceIdParam;
        
        return true;
    }

    @Override
    public void sendTrackingOnLaunch(Context context) {
        sendTracking();
    }
    
    @Override
    public String getAppId() {
        // This request carries no app ID, so null is returned.
        return null;
    }

    @Override
    public boolean enableAdvertiserLoggingIfAvailable(boolean yesOrNo) {
        return false;
    }
    
    @Override
    public boolean sendLaunchEventOnFirstLaunchOnly() {
        return SEND_LAUNCH_EVENT_ON_FIRST_LAUNCH_ONLY_DEFAULT;
    }
    
    @Override
    public String getInfoString() {
        // A fixed date stands in for the library version string.
        return "2012-11-01";
    }

}
