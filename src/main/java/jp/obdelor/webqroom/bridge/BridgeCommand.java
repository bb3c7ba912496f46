/*
 * One native command, reached by a scheme-and-path URL, with optional page JavaScript and with
 * start and execute hooks.
 */
package jp.obdelor.webqroom.bridge;

import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;

public interface BridgeCommand {

    String getScheme();
    String getPath();
    void start(BaseGameActivity activity);
    String getJsInterface();
    void execute(BaseGameActivity activity, Map<String, String> params);

}
