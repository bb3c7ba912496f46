/*
 * Builds the two-tab profile view once, through show or the activity callback onCreate, and keeps
 * the shared changed flag in step with the player's edits. The local broadcast receiver, the
 * avatar result and the save prompt write that flag, and the tab listener reads it. The profile
 * field is set in createView only after the user check, and the games field is set only when the
 * games tab's content is made, so later calls check both for null. Every exit (dialog dismissal,
 * onDestroy or missing user data) goes through close, which does its teardown and result broadcast
 * at most once.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.graphics.ImageOptions;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.adapters.GamesAdapter;
import com.ralnevan.global.android.ui.ActivityLifeCycleListener;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.network.ApiResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user profile screen: a "profile" tab (USUserProfileContentFactory) and a "games" tab (the
 * platform's games in GamesAdapter), opened
 * on the intent's "page". It lives in USUserProfileTabActivity, or, over a host activity with a
 * lifecycle emitter, in a full-screen dialog (show). Leaving the profile tab with unsaved edits
 * asks to save or discard them ("UserProfileTabChanged"). When it closes it broadcasts
 * "<result action>.Result" with the intent's responseId, the ResultType and any error, then tells
 * its CloseListener.
 */
public class USUserProfileTabShard implements ActivityLifeCycleListener {
    /**
     * The shown code uses ERROR only when the intent carries no user; dialog dismissal and
     * onDestroy report DISMISS.
     */
    public enum ResultType {
        ERROR, DISMISS
    }

    /**
     * Called as the very last step of close, after the result broadcast and the profile's release.
     */
    public interface CloseListener {
        void onClosed();
    }

    private final Activity activity;
    private final Intent intent;
    private final CloseListener closeListener;
    /**
     * Null when createView stopped at a missing user; close and onActivityResult check for that.
     */
    private USUserProfileContentFactory profile;
    /**
     * Stays null until the games tab's content is first made, so close guards its timer call.
     */
    private GamesAdapter games;
    /**
     * Set only in dialog mode; it stays null when the screen is an activity's content view.
     */
    private Dialog dialog;
    /**
     * Guards close against running twice: dismissing the dialog inside close calls close again
     * through the dismiss listener.
     */
    private boolean closed;
    /** The player edited the profile since it was shown or saved. */
    private boolean changed;

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent received) {
            // Any other action compares false, so "User_Saved" clears the flag, while
            // "UserChangedSettings" sets it.
            changed = received.getAction().equals("UserChangedSettings");
        }
    };

    public USUserProfileTabShard(Activity activity, Intent intent, CloseListener closeListener) {
        this.activity = activity;
        this.intent = intent;
        this.closeListener = closeListener;
    }

    /** Shows the screen in a full-screen dialog over the host activity. */
    public void show() {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(createView());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Fires both when the player dismisses the dialog and when close dismisses it; in
                // the second case closed is already true, so nothing is sent twice.
                close(ResultType.DISMISS, null);
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity caller) {
        // Activity mode: the same tab view becomes the host activity's whole content.
        activity.setContentView(createView());
    }

    private View createView() {
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(Ralnevan.__private.getLayoutId("ralnevan_userprofile_tabs"), null);
        MBUUser user = (MBUUser) intent.getParcelableExtra("user");
        // With no user there is nothing to show: the caller gets an ERROR result, and the bare
        // layout comes back with no tabs and no receiver.
        if (user == null) {
            close(ResultType.ERROR, new Error(ErrorMap.MISSING_DATA));
            return view;
        }
        IntentFilter filter = new IntentFilter("UserChangedSettings");
        filter.addAction("User_Saved");
        // Registered only after the user check; close unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(changeReceiver, filter);

        TabHost tabs = (TabHost) view.findViewById(android.R.id.tabhost);
        tabs.setup();
        profile = new USUserProfileContentFactory(activity, intent);
        tabs.addTab(tabs.newTabSpec("profile").setIndicator(user.getNickname()).setContent(profile));
        // TabHost asks this factory for content only when the tab is first needed, so the games
        // request is not sent while the player stays on the profile tab.
        tabs.addTab(tabs.newTabSpec("games").setIndicator(activity.getString(Ralnevan.__private.getStringId("games_header")))
            .setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return createGamesList();
                }
            }));
        // A missing or other page value leaves the first tab, profile, selected.
        if ("games".equals(intent.getStringExtra("page"))) {
            tabs.setCurrentTabByTag("games");
        }
        // Set after the initial tab choice, so opening straight on games never reaches askToSave.
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                // Only leaving the profile tab prompts; coming back to it never does.
                if (!tag.equals("profile") && changed) {
                    askToSave();
                }
            }
        });
        return view;
    }

    /** The platform's games (GET games): a featured game with its picture heads the list. */
    private View createGamesList() {
        ListView list = (ListView) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(Ralnevan.__private.getLayoutId("ralnevan_gameslist"), null);
        // The adapter and the response callback share this list, which the callback fills in place
        // before notifying.
        final List<Game> shown = new ArrayList<Game>();
        games = new GamesAdapter(activity, shown);
        list.setAdapter(games);
        HttpRequest request = new HttpRequest();
        request.setPath("games");
        try {
            // The list is returned empty at once and filled when the answer arrives.
            Ralnevan.__private.getNetworkClientFactory().createClient(1).send(request, new ApiResponseHandler() {
                @Override
                public void onJsonObject(JSONObject response) {
                    JSONArray entries = response.optJSONArray("entry");
                    List<Game> featured = new ArrayList<Game>();
                    // A missing "entry" array leaves the list empty.
                    for (int i = 0; entries != null && i < entries.length(); i++) {
                        Game game = new Game();
                        try {
                            game.setFromJson(entries.optJSONObject(i));
                        } catch (RuntimeException e) {
                            // A game the server sent without one of its keys is left out.
                            continue;
                        }
                        // Each game's sort order is its index in the server's array, so a skipped
                        // entry leaves a gap: if entry 1 is dropped, the orders are 0, 2, 3.
                        game.setSortOrder(i);
                        if (game.isFeaturedWithImage()) {
                            // The display order counts only featured games: the first is 0 and the
                            // next is 1.
                            game.setDisplayOrder(featured.size());
                            featured.add(game);
                        }
                        shown.add(game);
                    }
                    // With entries A, B*, C, D* (* featured), shown becomes B, A, C, D; featured
                    // is B, D, with display orders 0 and 1.
                    if (!featured.isEmpty()) {
                        shown.remove(featured.get(0));
                        shown.add(0, featured.get(0));
                        games.setGames(featured);
                    }
                    // The adapter is refreshed even when nothing was added.
                    games.notifyDataSetChanged();
                }

                @Override
                public void onError(Error error) {
                    // On failure the list stays empty; the error is only logged.
                    Logger.error("USUserProfileTabShard", "no games: " + error.getDescription());
                }
            });
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.errorThrowable("USUserProfileTabShard", "no games", e);
        }
        return list;
    }

    private void askToSave() {
        new AlertDialog.Builder(activity)
            .setTitle(Ralnevan.__private.getStringId("profile_nav_away_title"))
            .setMessage(Ralnevan.__private.getStringId("profile_nav_away_body"))
            .setPositiveButton(Ralnevan.__private.getStringId("save_changes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Save and discard both go through sendTabChanged, which also clears the
                    // changed flag.
                    sendTabChanged(true);
                }
            })
            .setNegativeButton(Ralnevan.__private.getStringId("profile_nav_away_discard"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    sendTabChanged(false);
                }
            })
            .show();
    }

    /** Asks the profile tab to save its fields (save) or to show the saved values again. */
    private void sendTabChanged(boolean save) {
        // Cleared before the broadcast, so the next tab switch does not prompt again for the same
        // edits.
        changed = false;
        LocalBroadcastManager.getInstance(Ralnevan.__private.getContext()).sendBroadcast(
            new Intent("UserProfileTabChanged").putExtra("page", "profile").putExtra("save", save));
    }

    /** The avatar picker's pick becomes the profile's avatar, saved with the profile. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, cancelled picks, or a screen whose profile was never built
        // are ignored.
        if (requestCode != USAvatarPickerActivity.REQUEST_CODE || resultCode != Activity.RESULT_OK || profile == null) {
            return;
        }
        String url = data.getStringExtra("url");
        profile.avatarUrl = url;
        // Marks the profile edited, so leaving its tab asks whether to save the new avatar.
        changed = true;
        ImageView image = (ImageView) profile.findView(Ralnevan.__private.getViewId("userImage"));
        // A URL starting with "http" is loaded over the network; anything else is treated as a
        // local file path and decoded directly.
        if (url.startsWith("http")) {
            new ImageLoader().load(url, image, null, new ImageOptions(128, 0));
        } else {
            image.setImageBitmap(BitmapFactory.decodeFile(url));
        }
    }

    @Override
    public void onDestroy() {
        // In activity mode this is the usual exit, reported as DISMISS.
        close(ResultType.DISMISS, null);
    }

    private void close(ResultType type, Error error) {
        if (closed) {
            return;
        }
        // Set before the dialog is dismissed, so the re-entrant call from the dismiss listener
        // returns at once.
        closed = true;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(changeReceiver);
        if (games != null) {
            games.cancelFeatureTimer();
        }
        // When close runs from the dialog's own dismissal the dialog is no longer showing, so it
        // is not dismissed twice.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The responseId echoes the one the caller put in the intent, or null when it put none.
        Intent result = new Intent(USUserProfileTabActivity.getResultAction() + ".Result")
            .putExtra("responseId", intent.getStringExtra("responseId"))
            .putExtra("resultType", type);
        if (error != null) {
            result.putExtra("error", (Parcelable) error);
        }
        LocalBroadcastManager.getInstance(Ralnevan.__private.getContext()).sendBroadcast(result);
        if (profile != null) {
            profile.release();
        }
        // Runs last, after all teardown, so the listener sees the screen fully closed.
        closeListener.onClosed();
    }

}
