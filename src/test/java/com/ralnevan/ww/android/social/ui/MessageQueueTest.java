/*
 * Queues system messages through MessageQueueController under Robolectric. For a plain game
 * activity the controller starts a single USMessageQueueActivity that shows the queued messages
 * one dialog at a time and finishes when none are left. After that, a new message starts a fresh
 * display. For a Host activity that carries an ActivityLifeCycleEmitter, the dialog appears
 * without any activity being started. The LocalBroadcastManager receivers for the finish broadcast
 * are counted before and after to show that this path adds none.
 */
package com.ralnevan.ww.android.social.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.MessageQueueController;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerMode;
import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;
import com.ralnevan.us.android.data.MessageData;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** System messages queued for a game activity without a lifecycle emitter, then for one with it. */
@RunWith(RobolectricTestRunner.class)
public class MessageQueueTest {
  /** A game activity with a lifecycle emitter. */
  public static class Host extends Activity {
  }

  /**
   * The first half works with a plain activity, the second half with Host; the receiver count
   * taken in between spans both.
   */
  @Test
  public void showsQueuedMessagesOneAtATimeThenFinishes() throws Exception {
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    Ralnevan.getInstance().initialize(game, ServerMode.SANDBOX, "app-1", "1.0", "ck", "cs");
    MessageQueueController queue = MessageQueueController.getInstance();
    queue.enqueue(game, new MessageData("News", "A new quest is open.", "http://news.example/quest"));
    queue.enqueue(game, new MessageData("Hello", "Welcome back.", null));

    Intent start = shadowOf(game).getNextStartedActivity();
    assertEquals(USMessageQueueActivity.class.getName(), start.getComponent().getClassName());
    // Two queued messages lead to only one started display activity.
    assertEquals(null, shadowOf(game).getNextStartedActivity());
    USMessageQueueActivity screen = Robolectric.buildActivity(USMessageQueueActivity.class, start).setup().get();

    AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("A new quest is open.", shadowOf(first).getMessage().toString());
    // The positive button of a message with a link opens that link from the display activity, as
    // the data string checked below shows.
    first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling the main looper runs the work the click posted, including showing the next dialog.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("http://news.example/quest", shadowOf(screen).getNextStartedActivity().getDataString());

    AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Welcome back.", shadowOf(second).getMessage().toString());
    // The negative button on the last message empties the queue, so the display finishes.
    second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(screen.isFinishing());

    // The display is over: the next message starts a new one.
    queue.enqueue(game, new MessageData("Later", "One more.", null));
    assertEquals(USMessageQueueActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    // Builds the new display from the first start intent so its dialog appears and can be
    // dismissed.
    Robolectric.buildActivity(USMessageQueueActivity.class, start).setup();
    skipLatest();

    // A host with a lifecycle emitter shows the messages itself, and leaves no finish receiver behind.
    int receivers = finishReceivers(game);
    Activity host = Robolectric.buildActivity(Host.class).setup().get();
    // Attaching the emitter is what makes this host show the dialog itself, with no activity
    // started for it.
    new ActivityLifeCycleEmitter(host);
    queue.enqueue(host, new MessageData("Hi", "Hello again.", null));
    assertEquals(null, shadowOf(host).getNextStartedActivity());
    skipLatest();
    // The receiver count is the same as before the host was used, so that path left no finish
    // receiver registered.
    assertEquals(receivers, finishReceivers(game));
  }

  private static void skipLatest() {
    // Dismisses the newest dialog with its negative button and runs the posted work, which ends a
    // one-message display.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** How many receivers the local broadcast manager holds for the queue's finish broadcast. */
  @SuppressWarnings("unchecked")
  private static int finishReceivers(Context context) throws Exception {
    // Reads LocalBroadcastManager's private mActions map, which holds a list of receivers per
    // action, and takes the list for FINISH_INTENT_FILTER; when there is no entry the count is 0.
    Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
    actions.setAccessible(true);
    List<?> list = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(context))).get("FINISH_INTENT_FILTER");
    return list == null ? 0 : list.size();
  }
}
