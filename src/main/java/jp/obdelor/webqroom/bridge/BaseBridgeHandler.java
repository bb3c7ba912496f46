/*
 * Base for bridge commands that put their page functions on window.sphybrid and navigate to
 * sphybrid: URLs. start does nothing here, so subclasses that need setup override it.
 */
package jp.obdelor.webqroom.bridge;

import jp.obdelor.webqroom.BaseGameActivity;

public abstract class BaseBridgeHandler implements BridgeCommand {

    public static final String WEBVIEW_BRIDGE = "sphybrid";
    public static final String SCHEME = "sphybrid";

    public String getWebViewBridge(){
        return WEBVIEW_BRIDGE;
    }

    @Override
    public String getScheme(){
        return SCHEME;
    }

    @Override
    public void start(BaseGameActivity context){
    }
}
