/*
 * Forwards the page's ready-done signal on its path to the shared WebQroomHandler, which is
 * supplied through the constructor.
 */
package jp.obdelor.webqroom.bridge;

import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.WebQroomHandler;

public class SPHybridReadyCommand extends NamespacedHandler {

    private WebQroomHandler hybridHandler;
    
    public SPHybridReadyCommand(WebQroomHandler hybridHandler) {
        this.hybridHandler = hybridHandler;
    }

    @Override
    public String getPath() {
        return "/dispatchSPHybridReadyDoneEvent";
    }

    @Override
    public String getJsInterface() {
        // Null means no script, so the dispatcher adds no page listener for this command.
        return null;
    }

    @Override
    public void execute(BaseGameActivity activity, Map<String, String> parameters) {
        hybridHandler.onSPHybridReadyDone();
    }
}
