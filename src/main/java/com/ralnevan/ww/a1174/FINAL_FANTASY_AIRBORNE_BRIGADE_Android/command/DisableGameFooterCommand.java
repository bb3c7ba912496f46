/*
 * Bridges a page call to native code. The injected script creates the namespace object if it is
 * missing, then defines disableGameFooter on it, and calling that function navigates to the
 * command's scheme URL. execute hides the footer through the game host.
 */
package com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.command;

import com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.Ffjm;

import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.bridge.NamespacedHandler;

/**
 * Hides the game's footer so the page takes its space; parameters are ignored.
 */
public class DisableGameFooterCommand extends NamespacedHandler {

    @Override
    public String getPath() {
        return "/disable_game_footer";
    }

    @Override
    public String getJsInterface() {
        return "if(!window." + getNamespace() + "){window." + getNamespace() + "={};}" + "window." + getNamespace() + ".disableGameFooter=function(){location.href='" + getScheme() + "://" + getPath() + "';}";
    }

    @Override
    public void execute(BaseGameActivity activity, Map<String, String> parameters) {
        ((Ffjm) activity.getGameHost()).enableGameFooter(false);
    }
}
