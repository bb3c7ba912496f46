/*
 * Ties the "/logout" path to the activity's logout and injects a page function, logout under the
 * namespace object, that navigates to this command's URL.
 */
package jp.obdelor.webqroom.bridge;

import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.PickerRequest;
import jp.obdelor.webqroom.sdk.UserCallback;

public class LogoutCommand extends NamespacedHandler {

    @Override
    public String getPath() {
        return "/logout";
    }

    @Override
    public String getJsInterface() {
        return "if(!window." + getNamespace() + "){window." + getNamespace() + "={};}" + "window." + getNamespace() + ".logout=function(){location.href='" + getScheme() + "://" + getPath() + "';}";
    }

    @Override
    public void execute(BaseGameActivity activity, Map<String, String> parameters) {
        // The callback's status and error are ignored.
        activity.logout(new UserCallback() {
            @Override
            public void onResult(PickerRequest status, ApiError error) {
                // Nothing to do after logging out.
            }
        });
    }

}
