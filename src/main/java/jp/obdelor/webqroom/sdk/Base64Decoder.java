package jp.obdelor.webqroom.sdk;

import android.util.Base64;

/**
 * Decodes Base64 text; flags and errors as android.util.Base64.decode.
 */
public class Base64Decoder {

  private Base64Decoder() {
  }

  public static byte[] decode(String str, int flags) {
    return Base64.decode(str, flags);
  }
}
