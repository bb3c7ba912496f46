/*
 * Keeps commands in a two-level map from URL scheme to path, starts them, and runs the one a URL
 * string addresses. startAll injects each command's JavaScript by adding a page-finished listener
 * to the game web component, then calls the command's start hook. dispatch parses the URL, reads
 * parameters from its fragment and executes the matching command, throwing HandlerException when
 * no scheme and path match.
 */
package jp.obdelor.webqroom.bridge;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.CustomWebViewClient;

public class CommandDispatcher implements CommandRegistry {

    private BaseGameActivity activity;
    /**
     * Registering the same scheme and path twice replaces the earlier command.
     */
    private Map<String, Map<String, BridgeCommand>> commands = new HashMap<String, Map<String, BridgeCommand>>();

    public CommandDispatcher(BaseGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void register(BridgeCommand command) {
        register(command.getScheme(), command.getPath(), command);
    }

    @Override
    public void register(String scheme, String path, BridgeCommand command) {
        Map<String, BridgeCommand> pathCommands = commands.get(scheme);
        if (pathCommands == null) {
            pathCommands = new HashMap<String, BridgeCommand>();
            commands.put(scheme,  pathCommands);
        }

        pathCommands.put(path, command);
    }

    @Override
    public void startAll(BaseGameActivity activity) {
        // Each call adds another page-finished listener for every command that has a script, so
        // calling startAll twice injects each script twice on every page.
        for (Map<String, BridgeCommand> pathCommands : commands.values()) {
            for (BridgeCommand command : pathCommands.values()) {
                injectJsInterface(command);
                command.start(activity);
            }
        }
    }

    private void injectJsInterface(BridgeCommand command) {
        final String jsInterface = command.getJsInterface();
        if (jsInterface != null && jsInterface.length() > 0) {
            // The listener is never removed, so the script runs again after every finished page
            // whose URL the game host allows JavaScript on.
            activity.getGameWebComponent().addWebViewListener(new CustomWebViewClient.NoOpWebViewListener() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (activity.getGameHost().isJavaScriptEnabled(url)) {
                        // Loading a javascript: URL evaluates the script in the current page.
                        view.loadUrl("javascript:" + jsInterface);
                    }
                }
            });
        }
    }
    
    @Override
    public void dispatch(String command) throws HandlerException {
        Uri uri = Uri.parse(command);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        Map<String, String> parameters = parseQuery(uri.getEncodedFragment());
        BridgeCommand result = findCommand(scheme, path);
        if (result != null) {
            result.execute(activity, parameters);
        } else {
            throw new HandlerException(command);
        }
    }

    private BridgeCommand findCommand(String scheme, String path) {
        Map<String, BridgeCommand> pathCommands = commands.get(scheme);
        return pathCommands == null ? null : pathCommands.get(path);
    }

    /**
     * Pairs are split on '&' and then '='; a pair without exactly one '=', such as "flag" or
     * "a=b=c", is dropped. Keys and values are percent-decoded, and a later duplicate key
     * overwrites an earlier one.
     */
    protected Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<String, String>();
        if (query != null && query.length() > 0) {
            String[] queries = query.split("&");
            for (String q : queries) {
                String[] values = q.split("=");
                if (values.length == 2) {
                    result.put(Uri.decode(values[0]), Uri.decode(values[1]));
                }
            }
        }
        return result;
    }

    @Override
    public Collection<String> getSchemes() {
        // Returns the map's live key set, so it reflects later registrations.
        return commands.keySet();
    }
}
