package jp.obdelor.webqroom.sdk;

/**
 * An error reported by the SDK or by the shell's own requests: a numeric code and a description,
 * with the cause when there is one.
 */
public class ApiError extends Exception {

  private final int code;

  public ApiError(int code, String message) {
    this(code, message, null);
  }

  public ApiError(int code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    return "ApiError(" + code + "): " + getMessage();
  }
}
