/*
 * Lets the page ask for a new login session. The injected reauthorize(redirectURL) navigates to
 * the reauthorize path, and execute creates a session through the activity's login handler, then
 * loads the redirect URL or reloads the page. A progress dialog is shown during creation unless
 * the handler was built with false, and errors appear as a short toast.
 */
package jp.obdelor.webqroom.bridge;

import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.Resources.Strings;
import jp.obdelor.webqroom.session.Session;
import jp.obdelor.webqroom.sdk.ApiError;

public class ReauthorizeHandler extends BaseBridgeHandler {

    private static final String TAG = ReauthorizeHandler.class.getSimpleName();

    private boolean notifyReauthorizing;

    public ReauthorizeHandler(){
        // By default the progress dialog is shown.
        this(true);
    }

    public ReauthorizeHandler(boolean notifyReauthorizing){
        this.notifyReauthorizing = notifyReauthorizing;
    }

    @Override
    public String getPath() {
        return "/reauthorize";
    }

    @Override
    public String getJsInterface(){
        return "window." + getWebViewBridge() + ".reauthorize = function(redirectURL){location.href='"+getScheme()+"://"+getPath()+"#url=' + encodeURIComponent(redirectURL);};";
    }

    @Override
    public void execute(final BaseGameActivity activity, final Map<String, String> parameter) {

        // The dialog is always created but only shown and dismissed when notifyReauthorizing is
        // set, which is why both callbacks check the same flag.
        final ProgressDialog dialog = new ProgressDialog(activity);

        if(notifyReauthorizing){
            dialog.setCancelable(false);
            dialog.setMessage(activity.getString(Strings.Dialogs_16));
            dialog.show();
        }

        activity.getLoginSessionHandler().createSession(new Session.SessionCallback() {
            @Override
            public void onSuccess(String authUrl) {
                if(notifyReauthorizing){
                    dialog.dismiss();
                }
                // The page's redirect URL is loaded; without one the current page reloads.
                String url = parameter.get("url");
                if(url != null && url.length() > 0){
                    activity.getGameWebComponent().loadUrl(url);
                }else{
                    activity.getGameWebComponent().reload();
                }
            }

            @Override
            public void onError(ApiError error) {

                if(notifyReauthorizing){
                    dialog.dismiss();
                }
                // The dialog is closed before the toast shows the error message; the page is
                // neither reloaded nor redirected.
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
