/*
 * Web view client for game pages that links page JavaScript to native commands. The constructor
 * registers built-in and game commands in one dispatcher and keeps their schemes as URL prefixes.
 * Navigation to those prefixes is dispatched as a command, and other non-game URLs open
 * externally. After a game page finishes, it injects a window.sphybrid object, listens for a ready
 * event and fires it; the page answers through a command URL, which leads to notifying
 * SPHybridListeners.
 */
package jp.obdelor.webqroom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import jp.obdelor.webqroom.bridge.CommandDispatcher;
import jp.obdelor.webqroom.bridge.CommandRegistry;
import jp.obdelor.webqroom.bridge.HandlerException;
import jp.obdelor.webqroom.bridge.LogoutCommand;
import jp.obdelor.webqroom.bridge.OpenFriendPickerCommand;
import jp.obdelor.webqroom.bridge.ReauthorizeHandler;
import jp.obdelor.webqroom.bridge.SPHybridReadyCommand;
import jp.obdelor.webqroom.bridge.ShowBalanceButtonHandler;
import jp.obdelor.webqroom.bridge.ShowBankUiHandler;
import jp.obdelor.webqroom.bridge.TweetHandler;
import jp.obdelor.webqroom.sdk.AppConfig;

public class WebQroomHandler extends CustomWebViewClient {

	private static final String TAG = WebQroomHandler.class.getSimpleName();

	public static interface SPHybridListener {
		public void onSPHybridReadyDone();
	}

	public static class NoOpSPHybridListener implements SPHybridListener {

		@Override
		public void onSPHybridReadyDone() {}

	}

	protected CommandRegistry commandExecutor;

	private GameHost game;
	private String[] schemePrefixes;
	/**
	 * Notified in order by onSPHybridReadyDone; adding or removing a listener during that loop
	 * would break the ArrayList iteration.
	 */
	private List<SPHybridListener> spHybridListeners = new ArrayList<WebQroomHandler.SPHybridListener>();
	/**
	 * Starts true, and is false only between onPageStarted and the end of onPageFinished.
	 */
	private boolean afterPageFinished = true;

	public WebQroomHandler(BaseGameActivity activity, GameWebComponent gameComponent) {
		super(activity, gameComponent);
		game = activity.getGameHost();
		commandExecutor = new CommandDispatcher(activity);
		registerCommand(commandExecutor);
		schemePrefixes = commandExecutor.getSchemes().toArray(new String[0]);
		for (int k = 0; k < schemePrefixes.length; k++) {
			schemePrefixes[k] += "://";
		}
	}

	private void registerCommand(CommandRegistry executor) {
		executor.register(new SPHybridReadyCommand(this));
		executor.register(new ReauthorizeHandler());
		executor.register(new ShowBalanceButtonHandler());
		executor.register(new ShowBankUiHandler());
		executor.register(new OpenFriendPickerCommand());
		executor.register(new LogoutCommand());
		executor.register(new TweetHandler());
		game.registerCommand(executor);
	}

	public void addSPHybridListener(SPHybridListener listener) {
		spHybridListeners.add(listener);
	}

	public void removeSPHybridListener(SPHybridListener listener) {
		spHybridListeners.remove(listener);
	}

	@Override
	public void freeze() {
		super.freeze();
		commandExecutor.startAll(activity);
	}

	public void executeCommand(String cmd) throws HandlerException {
		commandExecutor.dispatch(cmd);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		afterPageFinished = false;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		boolean isGameURL = game.isJavaScriptEnabled(url);
		// The bridge script is queued before the base handling and the flag update, and only for
		// URLs the game enables JavaScript for.
		if (isGameURL) {
			prepareForJavaScriptBridge(view);
		}
		super.onPageFinished(view, url);
		afterPageFinished = true;
		if (isGameURL) {
			// The listener has to be attached before the event is dispatched; otherwise the ready
			// event has no handler and the ready-done URL never loads.
			prepareForSPHybridReadyDoneEvent(view);
			dispatchSPHybridReadyEvent(view);
		}
	}

	public boolean isAfterPageFinished() {
		return afterPageFinished;
	}

	private void prepareForJavaScriptBridge(WebView view) {
		float width = activity.getScreenWidth();
		float height = activity.getScreenHeight();
		String version = AppConfig.getInstance().getAppVersion();
		// Width and height are floats, so a 720-pixel width is written as 720.0; the version is
		// placed inside single quotes.
		String js = "javascript:" +
				"window.sphybrid = {};" +
				"window.sphybrid.callbackRegistry = [];" +
				"window.sphybrid.ErrorCodes = {};" +
				"window.sphybrid.getAppVersion = function(){ return '" + version + "'; };" +
				"window.sphybrid.getWindowWidth = function(){ return " + width + "; };" +
				"window.sphybrid.getWindowHeight = function(){ return " + height + "; };";
		view.loadUrl(js);
	}

	private void prepareForSPHybridReadyDoneEvent(WebView view) {
		// Waits 500 ms after the ready event, then navigates to a command URL that
		// _shouldOverrideUrlLoading intercepts.
		String js = "javascript:document.addEventListener('onSPHybridReady', function(){setTimeout(function(){location.href='webqroom:///dispatchSPHybridReadyDoneEvent';}, 500);}, false);";
		view.loadUrl(js);
	}

	private void dispatchSPHybridReadyEvent(WebView view) {
		String js = "javascript:(function(){var finishLoadEvent = document.createEvent('Event');finishLoadEvent.initEvent('onSPHybridReady', true, true);document.dispatchEvent(finishLoadEvent);})();";
		view.loadUrl(js);
	}

	public void onSPHybridReadyDone() {
		for (SPHybridListener listener : spHybridListeners) {
			listener.onSPHybridReadyDone();
		}
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// POST resubmission is always accepted without asking the user.
		resend.sendToTarget();
	}

	@Override
	protected boolean _shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null) {
			for (String scheme : schemePrefixes) {
				if (url.startsWith(scheme)) { // Webqroom command
					String pageUrl = view.getUrl();
					// Commands run only when the current page is a game page; otherwise, or if the
					// dispatcher rejects the command, the URL is still consumed and ignored.
					if (pageUrl != null && game.isJavaScriptEnabled(pageUrl)) {
						try {
							executeCommand(url);
						} catch (HandlerException e) {
							// Unsupported webqroom command
						}
					}
					return true;
				}
			}
			// Non-game URLs go to an external viewer and never load here, even when no app can
			// open them; game URLs return false so the WebView loads them itself.
			if (!game.isInGameURL(url)) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No activity can handle the URL
				}
				return true;
			}
		}
		return false;
	}

}
