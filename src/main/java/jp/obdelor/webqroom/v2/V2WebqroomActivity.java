/*
 * Connects the base game activity to the Ralnevan SDK for login, analytics and launch tracking.
 * initUi sets up the SDK and analytics, then starts tracking. Readiness leads to onGameHidden,
 * which runs login. On success it builds the views, plays the loading animation and creates a
 * session when the animation ends. It fetches the current user's uid if none is known yet, then
 * loads the top page. Cancel closes the activity, and any error shows the quit dialog. Lifecycle
 * hooks forward to Ralnevan and to analytics. The fields userId, quitting, gameWebComponent and
 * loginSessionHandler are shared with the base class.
 */
package jp.obdelor.webqroom.v2;

import android.view.View;
import android.view.animation.Animation;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.social.util.InvalidParameterException;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.session.Session;
import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.AppConfig;
import jp.obdelor.webqroom.v2.sdk.ApiConverters;

public class V2WebqroomActivity extends BaseGameActivity
{
  private static final String TAG = V2WebqroomActivity.class.getSimpleName();
  /**
   * Stays null when the SDK setup in initUi throws, so every use checks for null first.
   */
  private IAnalyticsActivity analytics;

  @Override
  protected void initUi()
  {
    // Ralnevan must be initialised before the analytics activity is created from it.
    try
    {
      Ralnevan ralnevanInstance = Ralnevan.getInstance();
      // The server mode is converted from the game host's setting. App id, consumer key and secret
      // come from the game host, and the app version comes from AppConfig. A bad parameter raises
      // InvalidParameterException, which is caught below.
      ralnevanInstance.initialize(this, ApiConverters.toServerMode(this.gameHost.serverMode()), this.gameHost.appId(), AppConfig.getInstance().getAppVersion(), this.gameHost.consumerKey(), this.gameHost.consumerSecret());

      // The analytics activity is named by this component's short flattened name, in
      // package/.Class form.
      this.analytics = ralnevanInstance.newAnalyticsActivity(getComponentName().flattenToShortString());
    } catch (IEventReporter.EventReportException e) {
    }
    catch (InvalidParameterException e) {
    }
    // Runs whether or not the block above threw (analytics then stays null).
    TrackingReceiver.configure(this);
    startTracking();
  }

  @Override
  protected void afterCreate() {
    // Starts the splash, then the EULA check, then onAppReady.
    onReadyToStart();
  }

  @Override
  protected void onAppReady()
  {
    // Readiness goes straight into the login flow.
    onGameHidden();
  }

  @Override
  protected void onAppStart() {
    if (this.analytics != null) {
      this.analytics.onStart();
    }
  }

  @Override
  protected void onGameHidden()
  {
    Service.executeLogin(this, new Service.IExecuteLoginCallback()
    {
      @Override
      public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error e) {
        // Any status other than the three handled ones reaches default and throws.
        switch (status)
        {
        case success:
        {
          setupViews();
          // The game view stays hidden behind the loading animation.
          gameWebComponent.setVisibility(View.INVISIBLE);

          showLoadingView(new Animation.AnimationListener()
          {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              // The session is created only after the loading animation has finished.
              createSession();
            }
          });
          break;
        }
        case cancel:
        {
          finish();
          break;
        }
        case error:
        {
          showQuitDialog();
          break;
        }
        default:
          throw new RuntimeException("Logic error!");
        }
      }

      public void createSession()
      {
        loginSessionHandler.createSession(new Session.SessionCallback()
        {
          @Override
          public void onSuccess(String result) {
            // The current user is looked up only when no uid is known yet; otherwise login
            // finishes at once.
            if (userId == null) {
              People.getCurrentUser(new People.IGetCurrentUserCallback()
              {
                @Override
                public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, User user) {
                  if (status == SimpleAPIStatus.success) {
                    // Storing the uid in the shared field lets a later session success skip this
                    // lookup.
                    userId = user.getUid();
                    finishLogin();
                  } else {
                    showQuitDialog();
                  }
                }
              });
            }
            else
              finishLogin();
          }

          // Ends the login path. Remote notifications are set up first when the host enables them,
          // then quitting is set and the top page loads.
          private void finishLogin()
          {
            if (gameHost.isRemoteNotificationEnabled()) {
              initRemoteNotifications();
            }
            quitting = true;
            loadTopPage();
          }

          @Override
          public void onError(ApiError error)
          {
            // A session failure ends in the quit dialog, just as a failed user lookup does.
            showQuitDialog();
          }
        });
      }
    });
  }

  @Override
  protected void onAppPause()
  {
    // Each lifecycle hook forwards to Ralnevan first, then to analytics where it exists.
    Ralnevan.getInstance().onPause();
    if (this.analytics != null) {
      this.analytics.onPause();
    }
  }

  @Override
  protected void onAppResume() {
    Ralnevan.getInstance().onResume();
    if (this.analytics != null) {
      this.analytics.onResume();
    }
  }

  @Override
  protected void onAppStop()
  {
    Ralnevan.getInstance().onStop();
    if (this.analytics != null) {
      this.analytics.onStop();
    }
  }

  @Override
  protected void onAppDestroy()
  {
    // Tracking stops before Ralnevan is torn down.
    stopTracking();
    Ralnevan.getInstance().onDestroy();
  }

  @Override
  protected void onAppRestart() {
    // Restart reaches Ralnevan only; analytics gets no restart call.
    Ralnevan.getInstance().onRestart();
  }

  // Sends the launch tracking event and starts the tracking session.
  protected void startTracking() {
    // Both calls get the intent that started this activity.
    TrackingReceiver.sendTrackingOnLaunch(this, getIntent());
    TrackingReceiver.startSession(this, getIntent());
  }

  // Stops the tracking session.
  protected void stopTracking()
  {
    TrackingReceiver.stopSession(this);
  }
}
