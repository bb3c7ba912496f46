/*
 * Drives the SDK's Service screen calls under Robolectric against the SdkStandIn server. setUp
 * makes four platform users, befriends ann with the other three, installs app-1 for bob and dee
 * only, and logs ann in, so each test starts with a logged-in player whose friends split into two
 * with the game and one without. A test calls a Service method, then builds the activity the game
 * was asked to start from the recorded intent, and reads what the callbacks put into answers.
 * tearDown stops the server after each test.
 */
package com.ralnevan.ww.android.social.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnOpenUserProfileResponseHandler;
import com.ralnevan.ww.android.network.Credentials;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.EventsArea;
import standin.SocialArea;

/** Service's screen calls: the friend picker, share and notice, and a profile lookup that cannot start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
  /**
   * Made anew for each test; its server is stopped in tearDown.
   */
  private SdkStandIn standIn;
  private Activity game;
  private String bob;
  /**
   * Each callback appends one array of its arguments, in arrival order; for the friend picker that
   * is {status, error, picked, invited}, so tests read index 2 for the picked users and index 3
   * for the invited ones.
   */
  private final List<Object[]> answers = new ArrayList<Object[]>();

  @Before
  public void setUp() throws Exception {
    standIn = new SdkStandIn();
    // A plain Activity plays the game; the screens the SDK asks it to start are read back through
    // its shadow.
    game = Robolectric.buildActivity(Activity.class).setup().get();
    standIn.initialize(game);
    String ann = standIn.platform.addUser("ann", "pw", "Ann");
    bob = standIn.platform.addUser("bob", "pw", "Bob");
    String cy = standIn.platform.addUser("cy", "pw", "Cy");
    String dee = standIn.platform.addUser("dee", "pw", "Dee");
    SocialArea social = SocialArea.of(standIn.server);
    // ann gets exactly three friends, which is the count openPicker waits for.
    for (String friend : new String[] {bob, cy, dee}) {
      social.befriend(ann, friend);
    }
    // Only bob and dee have app-1, so cy is the one friend without the game and is reported as
    // invited rather than picked.
    social.installApp("app-1", bob);
    social.installApp("app-1", dee);
    // Screens.logIn returns only once the login handler has received the user, so every test runs
    // with ann logged in.
    Screens.logIn(game, "ann", "pw");
  }

  @After
  public void tearDown() {
    standIn.server.stop();
  }

  /**
   * Robolectric records the started intent but brings up no activity, so the picker activity is
   * built by hand from the intent the game was asked to start.
   */
  private ListView openPicker(int maxSelected) throws Exception {
    Service.openFriendPicker(game, maxSelected, (status, error, picked, invited) ->
        answers.add(new Object[] {status, error, picked, invited}));
    USFriendPickerActivity picker = Robolectric.buildActivity(USFriendPickerActivity.class,
        shadowOf(game).getNextStartedActivity()).setup().get();
    ListView list = (ListView) picker.findViewById(android.R.id.list);
    // The friend list arrives from the server asynchronously; waiting for all three rows keeps
    // check from missing a friend.
    SdkStandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    return list;
  }

  /** Clicks the friend's checkbox; returns it. */
  private static CheckBox check(ListView list, String nickname) {
    // Searches the adapter by nickname; getView is called with a null convertView, so the box
    // clicked is a freshly made row view, and its checked state after the click is what the
    // callers assert on.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (((User) list.getAdapter().getItem(i)).getNickname().equals(nickname)) {
        CheckBox box = (CheckBox) list.getAdapter().getView(i, null, list)
            .findViewById(Ralnevan.__private.getViewId("friend_picker_list_item_checkbox"));
        box.performClick();
        return box;
      }
    }
    // A nickname not in the list fails the test at once instead of returning null.
    throw new AssertionError("no friend " + nickname);
  }

  /**
   * The confirm button is not inside the ListView but in its parent layout.
   */
  private static void confirm(ListView list) {
    ((View) list.getParent()).findViewById(Ralnevan.__private.getViewId("friendPickerConfirmButton")).performClick();
  }

  /**
   * Turns the callback's user list into a string such as "[bob]"; an empty list gives "[]".
   */
  private static String nicknames(Object users) {
    List<String> names = new ArrayList<String>();
    for (Object user : (List<?>) users) {
      names.add(((User) user).getNickname());
    }
    return names.toString();
  }

  @Test
  public void picksTwoFriendsOneWithoutTheGame() throws Exception {
    // With a limit of 3, bob and cy both fit: bob has app-1 so he is picked, cy lacks it so he is
    // invited.
    ListView list = openPicker(3);
    check(list, "bob");
    check(list, "cy");
    confirm(list);

    assertEquals(1, answers.size());
    assertEquals(DismissableAPIStatus.success, answers.get(0)[0]);
    assertEquals("[bob]", nicknames(answers.get(0)[2]));
    assertEquals("[cy]", nicknames(answers.get(0)[3]));
    // After the answer the SDK's flag for a screen in flight is cleared, so another screen call
    // can start.
    assertFalse(Ralnevan.__private.uiActivityInFlight.get());
  }

  @Test
  public void aPickBeyondTheMaximumIsTakenBack() throws Exception {
    // With a limit of 1, bob's check fills the only slot; dee's click is then undone, so her box
    // reads unchecked and the counter reads "0 left".
    ListView list = openPicker(1);
    assertTrue(check(list, "bob").isChecked());
    assertFalse(check(list, "dee").isChecked());
    TextView left = (TextView) ((View) list.getParent())
        .findViewById(Ralnevan.__private.getViewId("friendPickerFriendsLeftTextView"));
    assertEquals("0 left", left.getText().toString());
    confirm(list);

    assertEquals("[bob]", nicknames(answers.get(0)[2]));
    // dee's undone pick leaves nobody to invite.
    assertEquals("[]", nicknames(answers.get(0)[3]));
  }

  /** Another player's profile is looked up and shown read-only. */
  @Test
  public void anotherPlayersProfileIsReadOnly() throws Exception {
    // The cast selects the IOpenUserProfileCallback form of openUserProfile for the lambda; the
    // last test passes an OnOpenUserProfileResponseHandler instead.
    Service.openUserProfile(game, bob, (Service.IOpenUserProfileCallback) (status, error) -> answers.add(new Object[] {status}));
    // The profile lookup goes to the server first, so the screen's intent appears only later.
    SdkStandIn.await(() -> shadowOf(game).peekNextStartedActivity() != null);
    // The intent goes through a Parcel before the activity is built, so its extras reach the
    // profile screen as a started activity would receive them.
    Activity profile = Robolectric.buildActivity(USUserProfileTabActivity.class,
        Screens.delivered(shadowOf(game).getNextStartedActivity())).setup().get();
    View page = ((TabHost) profile.findViewById(android.R.id.tabhost)).getCurrentView();
    assertEquals("bob", ((TextView) page.findViewById(Ralnevan.__private.getViewId("username"))).getText().toString());
    // Read-only is shown by two things: the save button is gone and the name field takes no focus.
    assertEquals(View.GONE, page.findViewById(Ralnevan.__private.getViewId("saveButton")).getVisibility());
    assertFalse(page.findViewById(Ralnevan.__private.getViewId("firstName")).isFocusable());
  }

  /** The campaign's "global" copy goes to a share chooser titled with the game (taken as plain text), and the share is reported. */
  @Test
  public void sharesTheMarketingCopyAndShowsANotice() throws Exception {
    // Must precede the share: the SDK's reporter session is then made anew with the server as its
    // events host, so the share event lands where EventsArea can see it.
    Screens.reportEventsTo(standIn);
    SocialArea social = SocialArea.of(standIn.server);
    social.addGame("app-1", new JSONObject().put("id", "g1").put("name", "Ca$h Brigade").put("publisher", "P")
        .put("description", "d").put("package_name", "com.example.sky").put("icon_url", "").put("featured", false)
        .put("promotion_image_url", ""));
    // The campaign times are in seconds; running from 60 s ago to 3600 s ahead makes it active at
    // the moment of the share.
    long now = System.currentTimeMillis() / 1000;
    social.addCampaign("app-1", new JSONObject().put("uid", "c1").put("starts_at", now - 60).put("ends_at", now + 3600)
        .put("codes", new JSONArray().put(new JSONObject().put("code", "FLY42").put("channel", "global")
            .put("marketing_copy", "Fly with me!"))));

    Service.__private.shareMarketingCopy(game);
    SdkStandIn.await(() -> shadowOf(game).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser title only has to contain the game's name, dollar sign included.
    assertTrue(chooser.getStringExtra(Intent.EXTRA_TITLE).contains("Ca$h Brigade"));
    // The shared text is the campaign's global marketing copy, carried by the intent inside the
    // chooser.
    assertEquals("Fly with me!", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    // The share event is reported asynchronously; the test passes once an accepted event mentions
    // the campaign code FLY42.
    SdkStandIn.await(() -> String.valueOf(EventsArea.accepted()).contains("FLY42"));

    Service.__private.showNotice("Maintenance at noon");
    // showNotice puts up its dialog at once, so no wait is needed before reading the message.
    assertEquals("Maintenance at noon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  /** A profile lookup that cannot start answers its handler and frees the screen slot (it used to do neither). */
  @Test
  public void profileLookupWithoutCredentialsAnswersAndFreesTheSlot() throws Exception {
    // consumerCredentials is private on the process-wide Ralnevan instance, so it is swapped by
    // reflection and put back in finally; without the restore every later test in the process
    // would run without credentials.
    Field consumer = Ralnevan.class.getDeclaredField("consumerCredentials");
    consumer.setAccessible(true);
    Object kept = consumer.get(Ralnevan.getInstance());
    // Credentials whose first two fields are empty make the lookup refuse to start.
    consumer.set(Ralnevan.getInstance(), new Credentials("", "", "app-1", null));
    try {
      // This handler form reports a dismissal or an error; each records what it gets.
      Service.openUserProfile(game, bob, new OnOpenUserProfileResponseHandler() {
        public void onDismiss() {
          answers.add(new Object[] {"dismiss"});
        }

        public void onError(Error error) {
          answers.add(new Object[] {error});
        }
      });
    } finally {
      consumer.set(Ralnevan.getInstance(), kept);
    }
    // The error is asserted right after the call with no wait, so the refusal is answered
    // synchronously, with the not-initialized code.
    assertEquals(ErrorMap.RALNEVAN_NOT_INITIALIZED.getCode(), ((Error) answers.get(0)[0]).getCode());
    // The screen slot is free again, so a later screen call is not blocked by this failed one.
    assertFalse(Ralnevan.__private.uiActivityInFlight.get());
  }
}
