/*
 * Drives the SDK's login flow under Robolectric against standIn.platform. setUp creates
 * SdkStandIn, gives it a bare game activity and registers user ann with password pw. logIn starts
 * a login with a region parameter, opens the LoginActivity the game was asked to start, types the
 * credentials, clicks the button and waits until the Answer handler has a result. The tests check
 * that a good login opens a session that later logins and analytics events reuse, that a refused
 * password keeps the screen open until back cancels it, that a platform failure ends the login
 * with an error, and that logout drops the token on the server. tearDown stops standIn.server.
 */
package com.ralnevan.ww.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralnevan.android.analytics.GameEvent;
import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.common.CommonAPIBase;
import com.ralnevan.global.android.social.common.FacebookSession;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnLoginResponseHandler;
import com.ralnevan.ww.android.ui.LoginActivity;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.EventsArea;

/** Login through the SDK's screen against the stand-in platform, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  /**
   * Created anew in setUp for each test; tearDown stops its server, so no state carries between
   * tests.
   */
  private SdkStandIn standIn;
  private Activity game;
  /**
   * The id platform.addUser returned for ann, compared with every user id the SDK reports back.
   */
  private String annId;

  /** Records the one answer a login gives. */
  static final class Answer implements OnLoginResponseHandler {
    User user;
    Error error;
    boolean cancelled;

    /**
     * True once any callback has fired, which lets SdkStandIn.await poll this method; the tests
     * expect just one of the three fields to be set.
     */
    boolean done() {
      return user != null || error != null || cancelled;
    }

    public void onComplete(User user) {
      this.user = user;
    }

    public void onCancel() {
      cancelled = true;
    }

    public void onError(Error error) {
      this.error = error;
    }
  }

  @Before
  public void setUp() throws Exception {
    standIn = new SdkStandIn();
    // setup() takes the activity through create, start and resume, so the SDK can start the login
    // screen from it.
    game = Robolectric.buildActivity(Activity.class).setup().get();
    standIn.initialize(game);
    // ann exists on the platform before any test logs in.
    annId = standIn.platform.addUser("ann", "pw", "Ann");
  }

  @After
  public void tearDown() {
    standIn.server.stop();
  }

  private LoginActivity screen() {
    // getNextStartedActivity takes the next intent the game started; the assertion fails unless
    // that intent opens LoginActivity.
    Intent intent = shadowOf(game).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    // The screen is built from that same intent, so it gets whatever extras the SDK put there.
    return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
  }

  private void submit(LoginActivity screen, String username, String password) {
    ((EditText) screen.findViewById(Ralnevan.__private.getViewId("UsernameEditText"))).setText(username);
    ((EditText) screen.findViewById(Ralnevan.__private.getViewId("PasswordEditText"))).setText(password);
    // The click sends the typed credentials and the answer comes later, which is why callers wait
    // afterwards.
    screen.findViewById(Ralnevan.__private.getViewId("LoginButton")).performClick();
  }

  private Answer logIn() throws Exception {
    Answer answer = new Answer();
    HashMap<String, String> params = new HashMap<String, String>();
    // The first test reads this region back from platform.lastLoginParams to show the parameters
    // reached the server.
    params.put("region", "US");
    Ralnevan.__private.loginWithParams(game, params, answer);
    LoginActivity screen = screen();
    submit(screen, "ann", "pw");
    SdkStandIn.await(answer::done);
    // After the answer arrives, the login screen is closing.
    assertTrue(screen.isFinishing());
    return answer;
  }

  @Test
  public void goodCredentialsOpenASessionThatTheNextLoginReuses() throws Exception {
    Answer answer = logIn();
    assertEquals(annId, answer.user.getId());
    assertEquals("US", standIn.platform.lastLoginParams.get("region"));
    // Once the screen is done, a valid session with ann as current user exists and
    // uiActivityInFlight has been cleared.
    assertTrue(CommonAPIBase.__private.hasValidSession());
    assertEquals(annId, Ralnevan.__private.getSession().getCurrentUser().getId());
    assertFalse(Ralnevan.__private.uiActivityInFlight.get());

    Answer again = new Answer();
    // This second login gets no parameters and submits no form, yet it answers with ann, and no
    // new activity is started.
    Ralnevan.__private.login(game, again);
    SdkStandIn.await(again::done);
    assertEquals(annId, again.user.getId());
    assertNull(shadowOf(game).getNextStartedActivity());

    // Events reported after the login carry the player.
    IAnalyticsActivity analytics = Ralnevan.getInstance().newAnalyticsActivity("launcher");
    analytics.onResume();
    analytics.report(new GameEvent("afterLogin", new JSONObject(), null));
    analytics.onPause();
    // Waits until EventsArea lists the afterLogin event, then checks that its JSON carries
    // "userid":"<annId>".
    SdkStandIn.await(() -> EventsArea.accepted().toString().contains("afterLogin"));
    assertTrue(EventsArea.accepted().toString().contains("\"userid\":\"" + annId + "\""));
  }

  @Test
  public void refusedCredentialsAreAskedAgainUntilBackAndOtherErrorsEndTheLogin() throws Exception {
    Answer answer = new Answer();
    Ralnevan.__private.login(game, answer);
    Answer second = new Answer();
    Ralnevan.__private.login(game, second);
    // The first login is still waiting on its unsubmitted screen, so the second login fails with
    // code 70007 at once: there is no await before this check.
    assertEquals(70007, second.error.getCode());

    LoginActivity screen = screen();
    submit(screen, "ann", "wrong");
    EditText password = (EditText) screen.findViewById(Ralnevan.__private.getViewId("PasswordEditText"));
    // A refused password shows up as the error text on the password field, which is why the test
    // waits for it.
    SdkStandIn.await(() -> password.getError() != null);
    assertEquals(screen.getString(Ralnevan.__private.getStringId("login_refused")), password.getError().toString());
    // The button is enabled again, the screen stays open and the first answer is still empty, so
    // the user can retry.
    assertTrue(screen.findViewById(Ralnevan.__private.getViewId("LoginButton")).isEnabled());
    assertFalse(screen.isFinishing());
    assertFalse(answer.done());

    // Back cancels the first login and clears both in-flight flags, so a new login can start.
    screen.onBackPressed();
    assertTrue(answer.cancelled);
    assertFalse(Ralnevan.__private.loginRegInFlight.get());
    assertFalse(Ralnevan.__private.uiActivityInFlight.get());

    Answer down = new Answer();
    Ralnevan.__private.login(game, down);
    // The platform goes down after the login has started but before the form is sent, so the
    // submit itself meets the failure.
    standIn.platform.down = true;
    submit(screen(), "ann", "pw");
    SdkStandIn.await(down::done);
    // The failure ends with code 109 and leaves no valid session behind.
    assertEquals(109, down.error.getCode());
    assertFalse(CommonAPIBase.__private.hasValidSession());
  }

  @Test
  public void logoutEndsTheSessionOnTheServerAndHere() throws Exception {
    logIn();
    String token = Ralnevan.__private.getSession().getTokenStore().getAccessToken();
    // Before logout, the server maps the session's access token to ann.
    assertEquals(annId, standIn.platform.userIdForToken(token));

    // What Service.executeLogout does.
    Ralnevan.__private.getAuthManager().logout();
    Ralnevan.__private.getSession().getTokenStore().clearTokens();
    // A one-element array lets the anonymous callback hand its result back to the test.
    final JSONObject[] facebook = new JSONObject[1];
    FacebookSession.logout(Ralnevan.__private.getContext(), new FacebookSession.FBRequestResult() {
      public void onSuccess(JSONObject result) {
        facebook[0] = result;
      }

      public void onError(Error error) {
      }

      public void onCancel() {
      }
    });
    // The server forgets the token only after the logout request has been handled, so the test
    // waits for that before checking.
    SdkStandIn.await(() -> standIn.platform.userIdForToken(token) == null);
    assertFalse(facebook[0].getBoolean("signed_in"));
    assertFalse(CommonAPIBase.__private.hasValidSession());

    // After logout a login has no session to reuse, so screen() finds the login screen started
    // again.
    Ralnevan.__private.login(game, new Answer());
    screen();
  }
}
