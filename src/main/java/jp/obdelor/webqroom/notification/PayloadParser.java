package jp.obdelor.webqroom.notification;

import android.content.Intent;

import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.PickerRequest;

import org.json.JSONObject;

/**
 * ペイロードの生成を担当するインターフェースです。
 * 
 */
public interface PayloadParser {

  /**
   * Reports the outcome of setRemoteNotificationsEnabled as a PickerRequest status with an ApiError.
   */
  public static interface PayloadCallback {
    void onResult(PickerRequest status, ApiError error);
  }

  void setRemoteNotificationsEnabled(boolean enabled, PayloadCallback callback);

  /**
   * プッシュ通知のJSONデータからWebQroomのペイロードオブジェクトへ変換します。
   * 
   * @param rootJson
   *          プッシュ通知で届いたJSONデータ
   * @return WebQroomのペイロードオブジェクト
   */
  Payload parseJson(JSONObject rootJson);

  /**
   * {@link Intent}からペイロードオブジェクトに変換します。
   * 
   * @param intent
   *          ペイロードを含む{@link Intent}
   * @return WebQroomのペイロードオブジェクト
   */
  Payload parseIntent(Intent intent);

}
