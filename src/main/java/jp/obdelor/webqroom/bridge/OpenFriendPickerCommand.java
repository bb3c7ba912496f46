/*
 * Opens the SDK friend picker from the page, taking the maximum selection count from the "max"
 * parameter.
 */
package jp.obdelor.webqroom.bridge;

import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.sdk.ActivityBridge;
import jp.obdelor.webqroom.sdk.Sdk;

public class OpenFriendPickerCommand extends BaseBridgeHandler {

    @Override
    public String getPath() {
        return "/open_friend_picker";
    }

    @Override
    public String getJsInterface() {
        // Assigns openFriendPicker on the bridge object without creating it, so that object must
        // already exist; the URL carries no fragment, so max stays at 10.
        return "window." + getWebViewBridge() + ".openFriendPicker = function(){ location.href='" + getScheme() + "://" + getPath() + "'; };";
    }

    @Override
    public void execute(BaseGameActivity activity, Map<String, String> parameters) {

        final String maxStr = parameters.get("max");
        int max;
        // A missing or non-numeric "max" falls back to 10: "25" gives 25 and "abc" gives 10.
        if (maxStr == null) {
            max = 10;
        } else {
            try {
                max = Integer.parseInt(maxStr);
            } catch (NumberFormatException e) {
                max = 10;
            }
        }

        Sdk.getInstance().openFriendPicker(activity, max, new ActivityBridge.ActivityListener() {});
    }

}
