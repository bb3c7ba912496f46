package jp.obdelor.webqroom.bridge;

import jp.obdelor.webqroom.BaseGameActivity;

/**
 * Base class for the {@link BridgeCommand} whose namespace is definable.
 */
public abstract class NamespacedHandler implements BridgeCommand {

    /** Name of the object on window that holds the JavaScript interface. */
    String namespace = "webqroom";

    public String getNamespace(){
        return namespace;
    }

    @Override
    public String getScheme(){
        return "webqroom";
    }

    @Override
    public void start(BaseGameActivity context){

    }
}
