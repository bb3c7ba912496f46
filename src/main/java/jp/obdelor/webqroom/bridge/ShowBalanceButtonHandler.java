/*
 * Shows the balance button at the page's request, either at a given rectangle or in its default
 * place, and hides it again whenever a new page starts loading. The injected
 * showBalanceButton(rect) puts four numbers in the fragment only when rect is a four-element
 * array. execute parses those numbers and picks the placement.
 */
package jp.obdelor.webqroom.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.CustomWebViewClient;
import jp.obdelor.webqroom.GameWebComponent;

public class ShowBalanceButtonHandler extends BaseBridgeHandler {

    private static final String TAG = ShowBalanceButtonHandler.class.getSimpleName();

    @Override
    public String getPath() {
        return "/show_balance_button";
    }

    @Override
    public String getJsInterface() {
        StringBuilder sb = new StringBuilder();
        sb.append("window.").append(getWebViewBridge()).append(".showBalanceButton = function(rect){");
        sb.append(" if(rect instanceof Array && rect.length == 4){ ");
        sb.append("  location.href='").append(getScheme()).append("://").append(getPath()).append("#left=' + rect[0] + '&top=' + rect[1] + '&width=' + rect[2] + '&height=' + rect[3];").append(" }else{");
        sb.append("  location.href='").append(getScheme()).append("://").append(getPath()).append("'; }");
        sb.append("};");
        return sb.toString();
    }

    @Override
    public void start(BaseGameActivity activity) {
        super.start(activity);
        final GameWebComponent webComponent = activity.getGameWebComponent();
        // The listener is registered once at start. Because the button is hidden on each page
        // start, it stays hidden until the new page calls showBalanceButton again.
        webComponent.addWebViewListener(new CustomWebViewClient.NoOpWebViewListener(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webComponent.hideBalanceButton();
            }
        });
    }

    @Override
    public void execute(BaseGameActivity activity, Map<String, String> parameter) {

        int left = 0;
        int top = 0;
        int width = 0;
        int height = 0;

        // A missing key reaches parseInt as null, which also throws NumberFormatException, so an
        // absent or non-numeric value stays 0.
        try{
            left = Integer.parseInt(parameter.get("left"));
        }catch (NumberFormatException e){
            // no operation
        }

        try{
            top = Integer.parseInt(parameter.get("top"));
        }catch (NumberFormatException e){
            // no operation
        }

        try{
            width = Integer.parseInt(parameter.get("width"));
        }catch (NumberFormatException e){
            // no operation
        }

        try{
            height = Integer.parseInt(parameter.get("height"));
        }catch (NumberFormatException e){
            // no operation
        }


        // All four values must be positive, so a zero or negative value in any of them, such as
        // left=0, falls back to the default placement.
        if( left > 0 && top > 0 && width > 0 && height > 0){
            activity.getGameWebComponent().showBalanceButton(left, top, width, height);
        }else{
            activity.getGameWebComponent().showBalanceButton();
        }
    }
}
