/*
 * Registers bridge commands by scheme and path, starts them all, and dispatches command URLs to
 * them; dispatch declares HandlerException.
 */
package jp.obdelor.webqroom.bridge;

import java.util.Collection;

import jp.obdelor.webqroom.BaseGameActivity;

public interface CommandRegistry {

    void register(String scheme, String path, BridgeCommand handler);
    void register(BridgeCommand handler);
    void startAll(BaseGameActivity activity);
    void dispatch(String command) throws HandlerException;
    Collection<String> getSchemes();

}
