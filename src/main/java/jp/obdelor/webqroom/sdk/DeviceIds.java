package jp.obdelor.webqroom.sdk;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The device id as the game server sees it: never in clear, only as its SHA-1 in lower-case hex.
 */
public class DeviceIds {

  private DeviceIds() {
  }

  public static String hash(String deviceId) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(deviceId.getBytes("UTF-8"));
      StringBuilder sb = new StringBuilder(digest.length * 2);
      for (byte b : digest) {
        sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
}
