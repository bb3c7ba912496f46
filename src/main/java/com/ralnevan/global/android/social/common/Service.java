package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.AnalyticsEvent;
import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnDialogResponseHandler;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnFriendPickerResponseHandler;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnGetUserResponseHandler;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnLoginResponseHandler;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnOpenUserProfileResponseHandler;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnShowBalanceButtonResponseHandler;
import com.ralnevan.global.android.social.util.InvalidConfigurationException;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.us.android.data.MBUParcelableUser;
import com.ralnevan.us.android.data.RewardCampaign;
import com.ralnevan.us.android.data.RewardCampaignCode;
import com.ralnevan.ww.android.Session;
import com.ralnevan.ww.android.bank.ui.BalanceButtonView;
import com.ralnevan.ww.android.bank.ui.USBankActivity;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.social.Reward;
import com.ralnevan.ww.android.social.UserLookup;
import com.ralnevan.ww.android.social.ui.USFriendPickerActivity;
import com.ralnevan.ww.android.social.ui.USUserProfileTabActivity;
import com.ralnevan.ww.android.util.LoginParams;
import com.ralnevan.ww.android.util.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Static entry points of the Ralnevan platform: login and logout, the friend
 * picker, the bank, user profiles, the balance button and the community UI.
 */
@PublicAPI
public final class Service extends CommonAPIBase {

    /**
     * Helpers not meant for game developers. They share the initialization checks and the UI slot
     * with the public methods below.
     */
    @PrivateAPI
    public static class __private extends CommonAPIBase.__private { 

        /* Layout holding the balance button shown by showBalanceButton. */
        private static RelativeLayout balanceButtonLayout = null;
        
        @PrivateAPI
        public interface IExecuteLoginWithParamsCallback {
            /**
             * Called when the overall operation completes.
             * @param status Cancelled, success or error.
             * @param err If status is error, contains the error.
             */
            public void onComplete(CancelableAPIStatus status, Error err);
        }
        @PrivateAPI
        public interface IShowBalanceButtonCallback {
           
            /**
             * Called when the overall operation completes.
             * @param status Success or error.
             * @param err If status is error, contains the error. 
             */
            public void onComplete(SimpleAPIStatus status, Error err);
        }
        
        /**
         * <p>
         * This is a private API, not intended for use by game developers.
         * This method may be removed without warning.
         * </p>
         * Receives the result of a campaign code lookup.
         * If the status is 'success', 'uid' and 'code' are guaranteed
         * to be populated.
         */
        public interface ViralCodeCallback {
            public void onCodeResolved(SimpleAPIStatus status, Error err, String uid,
                    RewardCampaignCode code, Game game);
        }

        /**
         * <p>
         * This is a private API, not intended for use by game developers.
         * This method may be removed without warning.
         * </p>
         * Opens the community UI and display the Games tab.
         * 
         * @param activity An activity used to launch the community UI.
         */
        public static void openCommunityUI(Activity activity) {
            // The community UI result is ignored; errors such as a missing network or an open UI
            // activity are dropped silently.
            Service.showCommunityUI(activity, 
                new IShowCommunityUICallback() {
                    @Override
                    public void onComplete(DismissableAPIStatus status,
                            Error err) {
                    }
                });
        }
        
        /**
         * <p>
         * This is a private API, not intended for use by game developers.
         * This method may be removed without warning.
         * </p>
         * Starts an Activity to get a login token from the server session cookie, login token. This method immediately returns.
         * @param activity An activity associated with a WebView used to perform the login operation.
         * @param paramKeys To pass parameter to server. If there is no parameter, pass null.
         * @param paramValues To pass parameter to server, with same order as paramKeys.
         * @param callback Called when the API completes.
         * 
         */
        public static void executeLoginWithParamLists(Activity activity, List<String> paramKeys, List<String> paramValues, final IExecuteLoginWithParamsCallback callback) {
            // Keys and values are paired by position when building the parameter map, so both
            // lists must be in the same order.
            Service.executeLoginWithParams(
                    activity,
                    LoginParams.build(paramKeys, paramValues),
                    new Service.IExecuteLoginWithParamsCallback() {                    
                        @Override
                        public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error err) {
                            // Adapts the public callback type to this nested one without changing
                            // the status or error.
                            callback.onComplete(status, err);
                        }
                    });  
        }
        
        
        /**
         * The checks run in order: initialization, then network, then the UI slot. The slot is
         * claimed only when the first two pass, so an earlier failure leaves it untouched.
         */
        public static void openBankWithManager(Activity activity, IBankAnalyticsManager analyticsManager, final OnDialogResponseHandler handler) {
            if (!isInitialized()) {
                handler.onError(getInitError());
            } else if (!Ralnevan.__private.isNetworkAvailable()) {
                handler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE));
            } else if (!uiActivityInFlight.compareAndSet(false, true)) {
                handler.onError(new Error(ErrorMap.UI_ACTIVITY_ALREADY_SHOWING));
            } else {
                // The wrapper releases the UI slot on both error and dismiss before passing the
                // result on to the caller's handler.
                USBankActivity.launch(activity, analyticsManager, new OnDialogResponseHandler() {
                    @Override
                    public void onError(Error err) {
                        uiActivityInFlight.set(false);
                        handler.onError(err);
                    }

                    @Override
                    public void onDismiss() {
                        uiActivityInFlight.set(false);
                        handler.onDismiss();
                    }
                });
            }
        }
        
        public static void showNotice(String message)
        {
            // The notice always uses the context held by Ralnevan, not a caller-supplied one.
            MessageDialog.create(Ralnevan.__private.getContext(), 
                                 message)
                         .show();
        }
        
        
        /**
         * <p>
         * This is a private API, not intended for use by game developers.
         * This method may be removed without warning.
         * <p>
         * Given a viral channel, loads the campaign code for this channel from
         * the first active campaign (falling back to the "global" channel) and
         * the current game, and returns both to the callback.
         */
        public static void findCampaignCodeForChannel(
            final String channel, final ViralCodeCallback callback) {
            Reward.getActiveCampaigns(new Reward.IGetActiveCampaignsCallback() {
                @Override
                public void onComplete(final SimpleAPIStatus status, final Error err,
                        final List<RewardCampaign> campaigns) {
                    if (status == SimpleAPIStatus.success) {
                        Games.getCurrentGame(new Games.IGetCurrentGameCallback() {
                            @Override
                            public void onComplete(
                                    final SimpleAPIStatus gameStatus,
                                    final Error gameErr, final Game game) {
                                if (gameStatus == SimpleAPIStatus.success) {
                                    // Only the first campaign in the list is searched; a
                                    // successful result is expected to hold at least one campaign.
                                    RewardCampaign campaign = campaigns.get(0);
                                    
                                    RewardCampaignCode rewardCampaignCode = null;
                                    List<RewardCampaignCode> codes = campaign.getCodes();
                                    // The first code whose channel equals the requested one wins,
                                    // in list order.
                                    for (int i=0; i<codes.size();i++)
                                    {
                                        RewardCampaignCode c = codes.get(i);
                                        if (c.getChannel().equals(channel))
                                        {
                                            rewardCampaignCode = codes.get(i);
                                            break;
                                        }
                                    }
                                    
                                    if (rewardCampaignCode == null) {
                                        Logger.error(
                                            "openOSViralChannel", "No campaigncode with channel '" + channel +
                                            "' found in campaign: " + campaigns.get(0).toJsonStringForTunnel() + ". " +
                                            "Switching to global..");
                                        // Fallback to the "global" code. When the requested
                                        // channel is already "global", this repeats the same
                                        // search, so the error below follows.
                                        for (int i=0; i<codes.size();i++)
                                        {
                                            RewardCampaignCode c = codes.get(i);
                                            if (c.getChannel().equals("global"))
                                            {
                                                rewardCampaignCode = codes.get(i);
                                                break;
                                            }
                                        }
                                        
                                        // Neither code was found. The callback gets BAD_REQUEST
                                        // and null values, and nothing else runs.
                                        if (rewardCampaignCode == null) {
                                            Logger.error("openOSViralChannel", "Global not found either");
                                            callback.onCodeResolved(
                                                SimpleAPIStatus.error,
                                                new Error(ErrorMap.BAD_REQUEST),
                                                null, null, null);
                                            return;
                                        }
                                    }
                                    callback.onCodeResolved(
                                        SimpleAPIStatus.success, null, 
                                        campaign.getUid(), rewardCampaignCode, game);
                                } else {
                                    // The error from the game lookup is passed on, not the one
                                    // from the campaign lookup.
                                    callback.onCodeResolved(
                                        SimpleAPIStatus.error, gameErr, null, null, null);
                                }
                            }
                        });
                    } else {
                        callback.onCodeResolved(
                            SimpleAPIStatus.error, err, null, null, null);
                    }
                }
            });
        } 
        
        /**
         * <p>
         * This is a private API, not intended for use by game developers.
         * This method may be removed without warning.
         * </p>
         * Open an Android sharelet, allowing the user to share the marketing
         * copy of the "global" channel with their contacts, and reports the
         * share as an analytics event.
         * 
         * @param context the context to use (often simply called with Ralnevan.__private.getContext()).
         */
        public static void shareMarketingCopy(final Context context)
        {
            // Without a network the campaign lookup is skipped entirely and only a notice is
            // shown.
            if (!Ralnevan.__private.isNetworkAvailable()) {
                MessageDialog.create(context,
                                     Ralnevan.__private.getStringId("no_network_message")).show();
                return;
            }        
            
            findCampaignCodeForChannel(
                "global",
                new ViralCodeCallback() {
                    @Override
                    public void onCodeResolved(SimpleAPIStatus status,
                            Error err, final String campaignUid,
                            RewardCampaignCode rewardCampaignCode, Game game) {
                        if (status == SimpleAPIStatus.success)
                        {
                            String marketingCopy = rewardCampaignCode.getMarketingCopy();
                            final String title = game.getTitle();
                            
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // Clears the share activity from the task when the task is reset, so
                            // relaunching the app from the launcher returns to the game, not the
                            // sharelet.
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            sendIntent.setType("text/plain");    
                            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, marketingCopy);
                           
                            int titleId = Ralnevan.__private.getStringId("osviral_title");
                            String titleTemplate = context.getString(titleId);
                            // Every "__gamename__" placeholder in the localized chooser title is
                            // replaced with the game title.
                            String chooserTitle = titleTemplate.replace("__gamename__", title);
                            
                            // The share is reported before the chooser opens. A reporting failure
                            // is logged and rethrown, so the chooser is then never shown.
                            try {
                                Ralnevan.__private.getAnalytics().report(
                                    new AnalyticsEvent(
                                        "other", 
                                        campaignUid, 
                                        rewardCampaignCode.getCode()));
                            } catch (IEventReporter.EventReportException ex) {
                                Logger.errorThrowable("Service", "Error sending event", ex);
                                throw new RuntimeException(ex);
                            }
                            context.startActivity(Intent.createChooser(sendIntent, chooserTitle));
                        } else {
                            // On failure nothing is shown to the user; the error is only logged.
                            Logger.errorThrowable("Service", "openOSViralChannel encountered error: ",
                                                  err);
                        }
                    }
                }
            );   
        }

        public static void removeBalanceButton(Activity rootActivity)
        {
            // The view tree is changed only on the UI thread. The static reference is cleared even
            // when the layout was never attached, so the next showBalanceButton builds a fresh
            // one.
            rootActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(balanceButtonLayout != null && balanceButtonLayout.getParent() != null)
                    {
                        ((ViewManager)balanceButtonLayout.getParent()).removeView(balanceButtonLayout);
                    }
                    
                    balanceButtonLayout = null;
                }
            });
        }
        
        public static void showBalanceButton(final Activity rootActivity, final int x, final int y, final int width, final int height, final IShowBalanceButtonCallback callback) {
            // All work, including the initialization check and the callback, runs on the UI
            // thread, so the callback is always invoked on that thread.
            rootActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if (!isInitialized()) {
                        Logger.error("Service", "Ralnevan object is not initialized.");
                        callback.onComplete(SimpleAPIStatus.error, getInitError());
                        return;
                    }
                    
                    Display screenDisplay = rootActivity.getWindowManager().getDefaultDisplay();
                    int screenWidth = screenDisplay.getWidth();
                    int screenHeight = screenDisplay.getHeight();
                    
                    // A stored layout is reused only while its button exists and its window is
                    // visible. Otherwise the reference is dropped and the block below builds and
                    // attaches a new layout.
                    if(balanceButtonLayout != null)
                    {
                        // The view is looked up by the same fixed id it is given when created
                        // below, so the two values must stay equal or an existing button is never
                        // found and a second layout is added each call.
                        BalanceButtonView buttonView = (BalanceButtonView) balanceButtonLayout.findViewById(543212345);
                        if (buttonView == null || balanceButtonLayout.getWindowVisibility() == View.INVISIBLE
                                || balanceButtonLayout.getWindowVisibility() == View.GONE) {
                            balanceButtonLayout = null;
                        }
                        else
                        {
                            // The existing button is resized in place; its layout params are
                            // copied and given new margins rather than edited in place.
                            buttonView.initialize(width, height);
    
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonView.getLayoutParams());
                            // The margin is capped so the button's right edge stays on screen. For
                            // example, with a 480-pixel-wide screen, width 100 and x 450, the left
                            // margin becomes 380. Values already small enough pass through
                            // unchanged, negatives included.
                            params.leftMargin = Math.min(x, screenWidth-width);
                            params.topMargin = Math.min(y, screenHeight-height);
                            buttonView.setLayoutParams(params);
                        }
                        
                    }
                    // This is reached both on the first call and when the stored layout was
                    // dropped above.
                    if (balanceButtonLayout == null)
                    {
                        balanceButtonLayout = new RelativeLayout(rootActivity);
                        BalanceButtonView buttonView = new BalanceButtonView(rootActivity);
                        buttonView.initialize(width, height);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonView.getLayoutParams());
                        // The margins are capped the same way as when an existing button is moved.
                        // For example, with an 800-pixel-high screen, height 60 and y 790, the top
                        // margin becomes 740.
                        params.leftMargin = Math.min(x, screenWidth-width);
                        params.topMargin = Math.min(y, screenHeight-height);
                        buttonView.setLayoutParams(params);
                        buttonView.setId(543212345);
                        
                        balanceButtonLayout.addView(buttonView);
                        
                        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The layout is added on top of the activity's existing content rather
                        // than replacing it, so the game's own views stay in place beneath the
                        // button.
                        rootActivity.getWindow().addContentView(balanceButtonLayout, contentParams);
                    }
                    // Success is reported for both the reuse and the create path.
                    callback.onComplete(SimpleAPIStatus.success, null);
                }
            });
        }
        
    }

    /**
     * This is the same flag object Ralnevan uses, not a copy. Every UI launch here and in Ralnevan
     * contends for it, so at most one platform UI activity is open at a time.
     */
    static final AtomicBoolean uiActivityInFlight = Ralnevan.__private.uiActivityInFlight;
    
    public static final int RESULT_CODE_SHOW_BANK_UI = 11000;
    
    /**
     * Starts an Activity to retrieve a login token from the server session cookie to log the player in to the WW session. This method 
     * immediately returns.
     * @param activity An activity associated with a webview used to perform the login operation.
     * @param handler Calls one of the OnResponse functions when the task is complete.
     */
    public static void openLoginDialog(final Activity activity, final OnLoginResponseHandler handler) {
        // The handler is passed straight through to Ralnevan, which owns the login flow and its
        // in-flight state.
        Ralnevan.__private.login(activity, handler);
    }
    
    public static void openLoginDialog(final Activity activity, final IOpenLoginDialogCallback callback) {
        Ralnevan.__private.login(activity, new OnLoginResponseHandler() {
            @Override
            public void onComplete(User user) {
                // The logged-in user is passed on only on success; error and cancel pass a null
                // user.
                callback.onComplete(CancelableAPIStatus.success, null, user);
            }

            @Override
            public void onError(com.ralnevan.global.android.lang.Error err) {
                callback.onComplete(CancelableAPIStatus.error, err, null);
            }

            @Override
            public void onCancel() {
                callback.onComplete(CancelableAPIStatus.cancel, null, null);
            }
        });
    }
    
    @PublicAPI
    public interface IOpenLoginDialogCallback {
        
        /**
         * Called when the login operation completes.
         * @param status Canceled, success or error.
         * @param err If status is error, contains the error.
         * @param user When the user logs in, delivers the user object that represents the user that just logged in to Ralnevan.
         */
        public void onComplete(CancelableAPIStatus status, Error err, User user);
    }

    /**
     * Calls server to retrieve a login token using the cookie, then logs the player in to the WW session using the token. This function immediately returns.
     *
     * @param activity An activity associated with a WebView used to perform the login operation.
     * @param callback Called when the API completes.
     */
    public static void executeLogin(final Activity activity, final IExecuteLoginCallback callback) {
        Ralnevan.__private.login(activity, new OnLoginResponseHandler() {
            @Override
            public void onComplete(User user) {
                // The logged-in user is discarded; only the status reaches the callback.
                callback.onComplete(CancelableAPIStatus.success, null);
            }

            @Override
            public void onError(com.ralnevan.global.android.lang.Error err) {
                callback.onComplete(CancelableAPIStatus.error, err);
            }

            @Override
            public void onCancel() {
                callback.onComplete(CancelableAPIStatus.cancel, null);
            }
        });
    }
    
    @PublicAPI
    public interface IExecuteLoginCallback {

        /**
         * Called when the login operation completes.
         * @param status Cancelled, success or error.
         * @param err If status is error, contains the error.
         */
        public void onComplete(CancelableAPIStatus status, Error err);
    }
    
    /**
     * The parameter map is forwarded unchanged to the login call in Ralnevan.
     */
    public static void executeLoginWithParams(final Activity activity, HashMap<String, String> paramMap, final IExecuteLoginWithParamsCallback callback) {
        Ralnevan.__private.loginWithParams(activity, paramMap, new OnLoginResponseHandler() {
            @Override
            public void onComplete(User user) {
                callback.onComplete(CancelableAPIStatus.success, null);
            }

            @Override
            public void onError(com.ralnevan.global.android.lang.Error err) {
                callback.onComplete(CancelableAPIStatus.error, err);
            }

            @Override
            public void onCancel() {
                callback.onComplete(CancelableAPIStatus.cancel, null);
            }
        });
    }
    
    @PublicAPI
    public interface IExecuteLoginWithParamsCallback {
        /**
         * Called when the overall operation completes.
         * @param status Cancelled, success or error.
         * @param err If status is error, contains the error.
         */
        public void onComplete(CancelableAPIStatus status, Error err);
    }
    
    public static void executeLogout(final IExecuteLogoutCallback callback) {
        // Logout is refused while a login or registration is running, so tokens are not cleared
        // under an ongoing login.
        if (Ralnevan.__private.loginRegInFlight.get()) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.LOGINREG_ALREADY_IN_FLIGHT));
        } else {
            // Order: the auth manager logs out, stored tokens are cleared, then the Facebook
            // session is closed. The callback fires only from the Facebook result, after local
            // state is already gone.
            try {
                Ralnevan.__private.getAuthManager().logout();
                Session session = Ralnevan.__private.getSession();
                // The token store is cleared only when both a session and its token store exist;
                // with neither, the step is skipped.
                if (session != null && session.getTokenStore() != null) { 
                    session.getTokenStore().clearTokens();
                }
                
                FacebookSession.FBRequestResult fbCallback = new FacebookSession.FBRequestResult() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        callback.onComplete(SimpleAPIStatus.success, null);
                    }

                    @Override
                    public void onError(Error err) {
                        callback.onComplete(SimpleAPIStatus.error, err);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook logout is reported as an error, because
                        // IExecuteLogoutCallback has no cancel status.
                        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.FACEBOOK_CANCEL));
                    }
                };
                
                FacebookSession.logout(Ralnevan.__private.getContext(), fbCallback);
            } catch (InvalidConfigurationException e) {
                Logger.errorThrowable("Service", "Invalid config", e);
                callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_DATA));
            }
        }
    }
    
    @PublicAPI
    public interface IExecuteLogoutCallback {

        /**
         * Called when the user is logged out of Ralnevan.
         * @param status Success or error.
         * @param err If status is error, contains the error.
         */
        public void onComplete(SimpleAPIStatus status, Error err);
    } 
    
    /**
     * Opens the "Select Friends" dialog where the user can select from his list
     * of friends, invite non-friends, or both.
     * 
     * @param activity Pass an activity here.
     * @param maxSelected Max number of selection to store. 0 for unlimited number. 1 for single selection.
     * @param handler Calls one of the OnResponse functions when the task is complete.
     */
    public static void openFriendPicker(Activity activity, int maxSelected, final OnFriendPickerResponseHandler handler) {
        openFriendPicker(activity, maxSelected, new IOpenFriendPickerCallback() {
               
          @Override
          public void onComplete(DismissableAPIStatus status,
                  Error err, final List<User> picked, final List<User> invited) {
              switch (status) {
                  case dismiss: handler.onDismiss(); break;
                  case error: handler.onError(err); break;
                  // Both lists are assumed non-null on success. The handler receives user ids, not
                  // User objects.
                  case success: final ArrayList<String> invitedIds = new ArrayList<String>();
                  for (final User user : invited) {
                      invitedIds.add(user.getId());
                  }
                  final ArrayList<String> pickedIds = new ArrayList<String>();
                  for (final User user : picked) {
                      pickedIds.add(user.getId());
                  }
                  // onInviteSent always runs before onPicked, even when either list is empty.
                  handler.onInviteSent(invitedIds);
                  handler.onPicked(pickedIds); break;
              }
          } 
        });
    }
    
    public static void openFriendPicker(Activity activity, final int maxSelected, final IOpenFriendPickerCallback callback) {    
        if (!Service.__private.isInitialized()) {
            // Each early failure passes null for both lists; only a launched picker supplies them.
            callback.onComplete(DismissableAPIStatus.error, Service.__private.getInitError(), null, null);
        } else if (!Ralnevan.__private.isNetworkAvailable()) {
            callback.onComplete(DismissableAPIStatus.error, new Error(ErrorMap.NETWORK_UNAVAILABLE), null, null);
        } else if (!uiActivityInFlight.compareAndSet(false, true)) {
            callback.onComplete(DismissableAPIStatus.error, new Error(ErrorMap.UI_ACTIVITY_ALREADY_SHOWING), null, null);
        } else {
            // Wraps the caller's callback so the UI slot is released before the caller sees any
            // result, dismiss and error included.
            IOpenFriendPickerCallback interpose= new IOpenFriendPickerCallback() {
              @Override
              public void onComplete(DismissableAPIStatus status, Error err, List<User> picked, List<User> invited) {
                uiActivityInFlight.set(false);
                callback.onComplete(status, err, picked, invited);
              }  
            };
            USFriendPickerActivity.launch(activity, maxSelected, interpose);
        }
    }
    
    @PublicAPI
    public interface IOpenFriendPickerCallback {

        /**
         * Called when the friend picker closes or an error occurs.
         * @param status Dismiss, success or error.
         * @param err If status is error, contains the error.
         * @param picked User objects selected for this operation, if the status is success. User objects may not include profile information.
         * @param invited User objects selected for this operation, if the status is success. User objects may not include profile information.
         */
        public void onComplete(DismissableAPIStatus status, Error err, List<User> picked, List<User> invited);
    }
    
    /**
     * Opens the
     * platform-provided "Bank" dialog, dismiss only.
     * 
     * @param activity An activity associated with a webview used to display the bank dialog.
     * @param handler Calls one of the OnResponse functions when the task is complete.
     */
    public static void openBankDialog(Activity activity, final OnDialogResponseHandler handler) {
        // No analytics manager is passed; the bank activity receives null for it.
        Service.__private.openBankWithManager(activity, null, handler);
    }
    
    public static void openBankDialog(final Activity activity, final IOpenBankDialogCallback callback) {
        Service.__private.openBankWithManager(activity, null, new OnDialogResponseHandler() {
            @Override
            public void onError(com.ralnevan.global.android.lang.Error err) {
                callback.onComplete(SimpleAPIStatus.error, err);
            }
            @Override
            public void onDismiss() {
                // Closing the bank is reported as success; IOpenBankDialogCallback has no dismiss
                // status.
                callback.onComplete(SimpleAPIStatus.success, null);
            }
        });
    }

    @PublicAPI
    public interface IOpenBankDialogCallback {
        
        /**
         * Called when the Bank User Interface closes, or an error occurs.
         * @param status Success or error.
         * @param err If status is error, contains the error.
         */
        public void onComplete(SimpleAPIStatus status, Error err);
    }
    
    /**
     * Opens the platform-provided "User Profile" dialog, dismiss only. The user's own profile dialog is opened if the 'userId' is the same as the user's own id.    
     * 
     * @param activity An activity used to launch the profile dialog.
     * @param userId Local id for a user.
     * @param handler Calls one of the OnResponse functions when the task is complete.
     */
    public static void openUserProfile(final Activity activity, final String userId, final OnOpenUserProfileResponseHandler handler) {
        // The same three checks as the other UI entry points, in the same order; the UI slot is
        // claimed only after initialization and network pass.
        if (!Service.__private.isInitialized()) {
            Logger.error("Service", "Ralnevan object is not initialized.");
            handler.onError(Service.__private.getInitError());
        } else if (!Ralnevan.__private.isNetworkAvailable()) {
            handler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE));
        } else if (!uiActivityInFlight.compareAndSet(false, true)) {
            handler.onError(new Error(ErrorMap.UI_ACTIVITY_ALREADY_SHOWING));
        } else {
            // The owner check compares the session user's id with userId exactly. A match opens
            // the user's own profile from session data with no network lookup.
            final boolean isOwner = Ralnevan.__private.getSession().getUser().getId().equals(userId);

            final OnOpenUserProfileResponseHandler interposeHandler = new OnOpenUserProfileResponseHandler() {
                @Override
                public void onError(com.ralnevan.global.android.lang.Error err) {
                    uiActivityInFlight.set(false);
                    handler.onError(err);
                }
    
                @Override
                public void onDismiss() {
                    uiActivityInFlight.set(false);
                    handler.onDismiss();
                }
            };
            
            if (isOwner) {
                // The owner's profile is built from the session user's JSON, so it shows session
                // data, not freshly fetched data.
                final MBUParcelableUser parcelableUser = MBUParcelableUser.createFromJson(Ralnevan.__private.getSession().getUser().toJson()); 
                USUserProfileTabActivity.launch(activity, parcelableUser, isOwner, "profile", interposeHandler);
            }
            else {
                try {
                    UserLookup.fetchUser(Ralnevan.__private.getApplicationContext(),
                                         Ralnevan.__private.getCredentials(), 
                                         Ralnevan.getInstance().getAppKey(), 
                                         userId, 
                                         new OnGetUserResponseHandler() {
                        
                        @Override
                        public void onError(com.ralnevan.global.android.lang.Error err) {
                            uiActivityInFlight.set(false);
                            handler.onError(err);        
                        }
                        
                        @Override
                        public void onComplete(User user) { 
                            // The cast relies on UserLookup delivering an MBUParcelableUser; any
                            // other User type throws ClassCastException here.
                            final MBUParcelableUser parcelableUser = (MBUParcelableUser)user; 
                            USUserProfileTabActivity.launch(activity, parcelableUser, isOwner, "profile", interposeHandler);
                        }
                    });
                } catch (InvalidCredentialsConfigurationException e) {
                    interposeHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
                }
            }
        }
    }
    
    public static void openUserProfile(final Activity activity, final String userId, final IOpenUserProfileCallback callback) {
        openUserProfile(activity, userId, new OnOpenUserProfileResponseHandler() {
            @Override
            public void onError(Error err) {
                // Only dismiss and error exist for this callback; a profile that closes normally
                // is reported as dismiss.
                callback.onComplete(IOpenUserProfileCallback.APIStatus.error, err);
            }
            @Override
            public void onDismiss() {
                callback.onComplete(IOpenUserProfileCallback.APIStatus.dismiss, null);
            }
        });
    }
    
    public static void openUserProfile(final Activity activity, final User user) {
        // Both outcomes are discarded. The caller gets no signal, but the UI slot is still
        // released by the inner wrapper.
        openUserProfile(activity, user.getId(), new OnOpenUserProfileResponseHandler() {
            @Override
            public void onError(com.ralnevan.global.android.lang.Error err) { }
            @Override
            public void onDismiss() { }
        });
    }
    
    @PublicAPI
    public interface IOpenUserProfileCallback {

        public enum APIStatus { dismiss, error }

        /**
         * Called when the User Interface closes from user interaction.
         * @param status Dismiss or error.
         * @param err If status is error, contains the error.
         */
        public void onComplete(APIStatus status, Error err);
    }
    
    /**
     * Gets a balance button as a BalanceButtonView object.
     * 
     * @param activity The activity context.
     * @param sizeWidth Width of the balance button.
     * @param sizeHeight Height of the balance button.
     * @param handler Calls one of the OnResponse functions when the task is complete.
     * @return The balance button view if it is created, otherwise null.
     */
    public static BalanceButton getBalanceButton(final Activity activity, 
                                                    final int sizeWidth, 
                                                    final int sizeHeight, 
                                                    final OnShowBalanceButtonResponseHandler handler) {
        
        // Stays null when initialization fails. The handler has already been given the error, and
        // the caller gets null.
        BalanceButtonView balanceButton = null;
    
        
        if (!Service.__private.isInitialized()) {
            Logger.error("Service", "Ralnevan object is not initialized.");
            handler.onError(Service.__private.getInitError());
        } else {
            balanceButton = new BalanceButtonView(activity);
            
            balanceButton.initialize(sizeWidth, sizeHeight);
        }
        
        return balanceButton;
    }
    
    @PublicAPI
    public interface IGetBalanceButtonCallback {
        
        /** 
         * Called with the balance button when it is ready.
         * @param status Success or error. Detailed information, if it was an error, is available in "err".
         * @param err If "status" is error, contains the error.
         * @param balanceButton The resulting BalanceButtonView, or null if the action failed.
         */
        public void onComplete(SimpleAPIStatus status, Error err, BalanceButton balanceButton);
    }
    
    public static void getBalanceButton(final Activity activity, 
                                        final int sizeWidth, 
                                        final int sizeHeight, 
                                        final IGetBalanceButtonCallback callback) {
       BalanceButton balanceButton = getBalanceButton(activity, 
                                                      sizeWidth, 
                                                      sizeHeight, 
                                                      new OnShowBalanceButtonResponseHandler() {
                                                          @Override
                                                          public void onError(
                                                                  Error err) {
                                                              callback.onComplete(SimpleAPIStatus.error, err, null);
                                                          }
                                            });
       // The success callback runs only when a button was built. On failure the handler above has
       // already reported the error, so the callback is called exactly once.
       if (balanceButton != null) {
           callback.onComplete(SimpleAPIStatus.success, null, balanceButton);
       }
    }

    public static void showCommunityUI(Activity activity, final IShowCommunityUICallback callback) {
        // The same guard order as the other UI entry points. A launched community UI must end in
        // error or dismiss, or the slot stays claimed.
        if (!Service.__private.isInitialized()) {
            Logger.error("Service", "Ralnevan object is not initialized.");
            callback.onComplete(DismissableAPIStatus.error, Service.__private.getInitError());
        } else if (!Ralnevan.__private.isNetworkAvailable()) {
            callback.onComplete(DismissableAPIStatus.error, new Error(ErrorMap.NETWORK_UNAVAILABLE));
        } else if (!uiActivityInFlight.compareAndSet(false, true)) {
            callback.onComplete(DismissableAPIStatus.error, new Error(ErrorMap.UI_ACTIVITY_ALREADY_SHOWING));
        } else {
            OnOpenUserProfileResponseHandler interposeHandler = new OnOpenUserProfileResponseHandler() {
                @Override
                public void onError(Error err) {
                    uiActivityInFlight.set(false);
                    callback.onComplete(DismissableAPIStatus.error, err);
                }
    
                @Override
                public void onDismiss() {
                    uiActivityInFlight.set(false);
                    callback.onComplete(DismissableAPIStatus.dismiss, null);
                }
            };
            // Opens the current user's own profile screen on its "games" tab, with owner set to
            // true.
            USUserProfileTabActivity.launch(activity, MBUParcelableUser.createFromJson(Ralnevan.__private.getSession().getUser().toJson()), true, "games", interposeHandler);
        }
    }
    
    @PublicAPI
    public interface IShowCommunityUICallback {
        
        /**
         * Called when the community user interface closes, or an error occurs.
         * @param status Dismiss or error.
         * @param err If status is error, contains the error.
         */
        public void onComplete(DismissableAPIStatus status, Error err);
        
    }
}
