/*
 * Tests the profile tab activity and the avatar picker under Robolectric against standIn.platform
 * and standIn.server. setUp gives ann a first name, last name and motto, then logs her in through
 * Screens.logIn. Each test opens a screen through Service, as the game would, and records it in
 * screens so tearDown can destroy any screen still alive. The tests drive the forms through view
 * ids and then check what the platform stored and which requests the server received. The handlers
 * append their outcomes to results, which the tests read after waiting. One test sets Ralnevan's
 * private initialized flag to false through reflection and restores it in a finally block.
 */
package com.ralnevan.ww.android.social.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnOpenUserProfileResponseHandler;
import com.ralnevan.us.android.data.MBUParcelableUser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.EventsArea;
import standin.ScreensArea;
import standin.SocialArea;

/** The user profile screen and its avatar picker against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {
  private SdkStandIn standIn;
  private Activity game;
  private User ann;
  private final List<Object> results = new ArrayList<Object>();
  /**
   * Every controller shown() builds is kept here; tearDown destroys only those the test has not
   * already destroyed.
   */
  private final List<ActivityController<USUserProfileTabActivity>> screens = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    standIn = new SdkStandIn();
    game = Robolectric.buildActivity(Activity.class).setup().get();
    standIn.initialize(game);
    String id = standIn.platform.addUser("ann", "pw", "Ann");
    standIn.platform.profile(id).put("first_name", "Ann").put("last_name", "Lee").put("motto", "Hi");
    ann = Screens.logIn(game, "ann", "pw");
  }

  @After
  public void tearDown() {
    for (ActivityController<USUserProfileTabActivity> screen : screens) {
      if (!screen.get().isDestroyed()) {
        // Destroying the screen is what makes the open-profile handler report its dismiss, so no
        // screen is left alive into the next test.
        screen.pause().stop().destroy();
      }
    }
    standIn.server.stop();
  }

  /** Opens the player's own profile through Service, as the game does. */
  private ActivityController<USUserProfileTabActivity> openOwnProfile() {
    // The handler records "dismiss" or the Error in results; the tests read results only after
    // waiting for it to fill.
    Service.openUserProfile(game, ann.getId(), new OnOpenUserProfileResponseHandler() {
      public void onDismiss() {
        results.add("dismiss");
      }

      public void onError(Error error) {
        results.add(error);
      }
    });
    return shown();
  }

  /** The profile screen Service started, in its activity. */
  private ActivityController<USUserProfileTabActivity> shown() {
    // The intent Service asked the game to start goes through Screens.delivered before the
    // activity is built from it.
    Intent intent = Screens.delivered(shadowOf(game).getNextStartedActivity());
    screens.add(Robolectric.buildActivity(USUserProfileTabActivity.class, intent).setup());
    // Returns the controller just added, which is the last one in the list.
    return screens.get(screens.size() - 1);
  }

  private static String text(View page, String id) {
    return ((EditText) page.findViewById(Ralnevan.__private.getViewId(id))).getText().toString();
  }

  /** The profile tab's content (Robolectric's TabHost keeps it off the window). */
  private static View page(Activity activity) {
    // The content is reached through getCurrentView, so it is the page of whichever tab is
    // showing.
    return ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentView();
  }

  private JSONObject profile() {
    return standIn.platform.profile(ann.getId());
  }

  /** How many requests the stand-in got for METHOD and a path prefix. */
  private long requests(String method, String path) {
    // Filters standIn.server.received() by exact method and path prefix, so "/v1/people/<id>" also
    // counts longer paths that begin with it.
    return standIn.server.received().stream().filter(c -> c.method.equals(method) && c.path.startsWith(path)).count();
  }

  /** The own profile shows what the platform holds; a changed motto is saved and the names stay. */
  @Test
  public void savesTheOwnProfileAndClosesWithDismiss() throws Exception {
    ActivityController<USUserProfileTabActivity> screen = openOwnProfile();
    Activity activity = screen.get();
    View page = page(activity);
    // The three fields are joined with spaces, so "Ann", "Lee" and "Hi" from setUp give "Ann Lee
    // Hi".
    assertEquals("Ann Lee Hi", text(page, "firstName") + " " + text(page, "lastName") + " " + text(page, "comment"));
    ((EditText) page.findViewById(Ralnevan.__private.getViewId("comment"))).setText("Fly high");
    page(activity).findViewById(Ralnevan.__private.getViewId("saveButton")).performClick();
    // The save runs in the background; the session's user shows the new motto once it is done.
    SdkStandIn.await(() -> "Fly high".equals(Ralnevan.__private.getSession().getUser().getAboutMe()));

    // Only the motto changed on the platform: the first and last names are still as setUp left
    // them.
    assertEquals("Ann", profile().optString("first_name"));
    assertEquals("Lee", profile().optString("last_name"));
    assertEquals("Fly high", profile().optString("motto"));
    assertEquals(activity.getString(Ralnevan.__private.getStringId("profile_saved")),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    screen.pause().stop().destroy();
    // The dismiss comes only after the screen is destroyed, so the test waits before reading
    // results.
    SdkStandIn.await(() -> !results.isEmpty());
    assertEquals("dismiss", results.get(0));
  }

  /** Leaving the tab of a profile opened anew saves its own form only, not that of the closed one. */
  @Test
  public void aReopenedProfileSavesOnlyItsOwnFormOnLeavingTheTab() throws Exception {
    // The first profile is closed and its dismiss awaited before the second one opens, so the two
    // screens don't overlap.
    openOwnProfile().pause().stop().destroy();
    SdkStandIn.await(() -> !results.isEmpty());
    Activity activity = openOwnProfile().get();
    ((EditText) page(activity).findViewById(Ralnevan.__private.getViewId("comment"))).setText("Fly high");
    // Idling lets the screen handle the changed text before the tab switch.
    shadowOf(activity.getMainLooper()).idle();
    ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("games");
    // Moving to the games tab with an unsaved change brings up a dialog, and its positive button
    // saves the form.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    SdkStandIn.await(() -> "Fly high".equals(Ralnevan.__private.getSession().getUser().getAboutMe()));

    // Exactly one PUT for ann: only the open screen saved, not the one closed earlier.
    assertEquals(1, requests("PUT", "/v1/people/" + ann.getId()));
    assertEquals("Fly high", profile().optString("motto"));
  }

  /**
   * Picks the first badge in the picker (its icon loaded and scaled) and hands the pick back to the profile;
   * the same badge picked again is saved without another upload.
   */
  @Test
  public void picksABadgeAsAvatarAndSavesIt() throws Exception {
    // Two badges are added and red holds the first one's address; the picker grid then shows three
    // cells, the gallery entry at 0 and the badges from 1.
    String red = ScreensArea.of(standIn.server).addBadge(0xCC0000);
    ScreensArea.of(standIn.server).addBadge(0x0000CC);
    ActivityController<USUserProfileTabActivity> screen = openOwnProfile();
    Activity activity = screen.get();
    page(activity).findViewById(Ralnevan.__private.getViewId("userImage")).performClick();
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    USAvatarPickerActivity picker = Robolectric.buildActivity(USAvatarPickerActivity.class, request).setup().get();
    GridView grid = (GridView) picker.findViewById(Ralnevan.__private.getViewId("avatarImagesGrid"));
    SdkStandIn.await(() -> grid.getAdapter().getCount() == 3);

    ImageView icon = (ImageView) grid.getAdapter().getView(1, null, grid);
    // Waits until the icon's bitmap has been loaded at a width of 128.
    SdkStandIn.await(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 128);
    icon.performClick();
    assertTrue(picker.isFinishing());
    Intent picked = shadowOf(picker).getResultIntent();
    // Hands the picker's result intent back to the profile as the answer to its request.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked);

    page(activity).findViewById(Ralnevan.__private.getViewId("saveButton")).performClick();
    assertEquals(red, picked.getStringExtra("url"));
    // After the save, the badge address is stored as both badge_id and thumbnailUrl.
    SdkStandIn.await(() -> red.equals(profile().optString("badge_id")));
    assertEquals(red, profile().optString("thumbnailUrl"));

    // Waits for the session to know the new thumbnail before picking again.
    SdkStandIn.await(() -> red.equals(Ralnevan.__private.getSession().getUser().getThumbnailUrl()));
    page(activity).findViewById(Ralnevan.__private.getViewId("userImage")).performClick();
    Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
    picker = Robolectric.buildActivity(USAvatarPickerActivity.class, again).setup().get();
    GridView badges = (GridView) picker.findViewById(Ralnevan.__private.getViewId("avatarImagesGrid"));
    SdkStandIn.await(() -> badges.getAdapter().getCount() == 3);
    badges.getAdapter().getView(1, null, badges).performClick();
    shadowOf(activity).receiveResult(again, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    page(activity).findViewById(Ralnevan.__private.getViewId("saveButton")).performClick();
    // The second save makes the PUT count reach 2, yet the server still has only the one POST to
    // /v1/people/avatar, so the repeated badge was not uploaded again.
    SdkStandIn.await(() -> requests("PUT", "/v1/people/" + ann.getId()) == 2);
    assertEquals(1, requests("POST", "/v1/people/avatar"));
  }

  /** A picture from the gallery is copied, uploaded with FileUploader, and its new address saved. */
  @Test
  public void uploadsAPictureFromTheDevice() throws Exception {
    ActivityController<USUserProfileTabActivity> screen = openOwnProfile();
    Activity activity = screen.get();
    page(activity).findViewById(Ralnevan.__private.getViewId("userImage")).performClick();
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    USAvatarPickerActivity picker = Robolectric.buildActivity(USAvatarPickerActivity.class, request).setup().get();
    GridView grid = (GridView) picker.findViewById(Ralnevan.__private.getViewId("avatarImagesGrid"));
    // Cell 0 opens the gallery: the picker asks for content with ACTION_GET_CONTENT.
    grid.getAdapter().getView(0, null, grid).performClick();
    Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    Uri photo = Uri.parse("content://photos/1");
    byte[] bytes = {1, 2, 3, (byte) 0x89, 0};
    // The content resolver returns these bytes for the photo address, and the upload is expected
    // to send them unchanged.
    shadowOf(picker.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));
    shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
    // The gallery's answer goes to the picker first, then the picker's answer goes to the profile,
    // the same chain a device would follow.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

    page(activity).findViewById(Ralnevan.__private.getViewId("saveButton")).performClick();
    // Waits until badge_id points under /v1/people/avatar/, where the uploaded file now lives.
    SdkStandIn.await(() -> profile().optString("badge_id").contains("/v1/people/avatar/"));
    // Downloads the saved address and compares it byte for byte with the picked photo.
    try (InputStream in = new URL(profile().optString("badge_id")).openStream()) {
      assertArrayEquals(bytes, in.readAllBytes());
    }
  }

  /** The community UI's games tab lists the platform's games, the featured one first, and opens one. */
  @Test
  public void listsThePlatformsGamesAndOpensOne() throws Exception {
    // Screens.reportEventsTo points analytics at standIn, so the GAMECLICK event can be read from
    // EventsArea at the end.
    Screens.reportEventsTo(standIn);
    String picture = ScreensArea.of(standIn.server).addBadge(0x00AA00);
    SocialArea social = SocialArea.of(standIn.server);
    social.addGame("app-2", game("g2", "Sky Race", "com.example.skyrace", picture, false));
    // Deep Dive is added second but flagged as featured, and the list shows it first.
    social.addGame("app-3", game("g3", "Deep Dive", "com.example.deepdive", picture, true));

    Service.showCommunityUI(game, (status, error) -> results.add(status));
    Activity activity = shown().get();
    // In the community UI the current tab's view is the games ListView.
    ListView list = (ListView) ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentView();
    SdkStandIn.await(() -> list.getAdapter().getCount() == 2);
    TextView featured = (TextView) list.getAdapter().getView(0, null, list)
        .findViewById(Ralnevan.__private.getViewId("gameslist_item_name"));
    assertEquals("Deep Dive", featured.getText().toString());
    View row = list.getAdapter().getView(1, null, list);
    assertEquals("Sky Race", ((TextView) row.findViewById(Ralnevan.__private.getViewId("gameslist_item_name"))).getText().toString());

    row.findViewById(Ralnevan.__private.getViewId("gameslist_item_download")).performClick();
    // The download button opens the store page built from the game's package_name.
    assertEquals("market://details?id=com.example.skyrace", shadowOf(activity).getNextStartedActivity().getDataString());
    SdkStandIn.await(() -> String.valueOf(EventsArea.accepted()).contains("GAMECLICK"));
  }

  private static JSONObject game(String id, String name, String packageName, String picture, boolean featured) throws Exception {
    // Only a featured game gets promotion_image_url; any other gets an empty string.
    return new JSONObject().put("id", id).put("name", name).put("publisher", "P").put("description", name + " for all")
        .put("package_name", packageName).put("icon_url", picture).put("featured", featured)
        .put("promotion_image_url", featured ? picture : "");
  }

  /** Without an initialised SDK the save ends with that error and no request (it used to hang). */
  @Test
  public void saveWithoutAnInitialisedSdkReportsIt() throws Exception {
    Intent intent = new Intent().putExtra("user", MBUParcelableUser.createFromJson(ann.toJson())).putExtra("currentUser", true);
    // The factory is built directly, without an activity, from an intent holding ann as a
    // parcelable user marked as the current user.
    USUserProfileContentFactory factory = new USUserProfileContentFactory(game, intent);
    factory.createTabContent("profile");
    factory.release();
    Field initialized = Ralnevan.class.getDeclaredField("initialized");
    initialized.setAccessible(true);
    // Sets Ralnevan's private initialized flag to false through reflection; the finally block sets
    // it back to true even if saveProfile throws.
    initialized.set(Ralnevan.getInstance(), false);
    try {
      factory.saveProfile("A", "B", "C", "http://elsewhere/1.png", new USUserProfileContentFactory.SaveCallback() {
        public void onSuccess(User user) {
          results.add(user);
        }

        public void onError(Error error) {
          results.add(error);
        }
      });
    } finally {
      initialized.set(Ralnevan.getInstance(), true);
    }
    // The result is read right after saveProfile returns, with no waiting, so the error callback
    // must have run before the call returned.
    assertEquals(ErrorMap.RALNEVAN_NOT_INITIALIZED.getCode(), ((Error) results.get(0)).getCode());
  }
}
