/*
 * Opens the bank dialog when the page calls showBankUI(), which navigates to the show_bank_ui path
 * with no parameters.
 */
package jp.obdelor.webqroom.bridge;

import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.PickerRequest;
import jp.obdelor.webqroom.sdk.SdkFactory;
import jp.obdelor.webqroom.sdk.UserCallback;

public class ShowBankUiHandler extends BaseBridgeHandler {

    @Override
    public String getPath() {
        return "/show_bank_ui";
    }

    @Override
    public String getJsInterface() {
        return "window." + getWebViewBridge() + ".showBankUI = function(){ location.href='"+getScheme()+"://"+getPath()+"'; };";
    }

    @Override
    public void execute(final BaseGameActivity activity, Map<String, String> parameter) {
        SdkFactory.getActivityBridge().openBankDialog(activity, new UserCallback() {
            @Override
            public void onResult(PickerRequest status, ApiError error) {
                // The balance button is refreshed whatever status or error comes back.
                activity.getGameWebComponent().updateBalanceButton();
            }
        });
    }
}
