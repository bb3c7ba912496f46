package com.ralnevan.global.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;
import com.ralnevan.us.android.data.MessageData;
import com.ralnevan.ww.android.social.ui.USMessageQueueActivity;
import com.ralnevan.ww.android.social.ui.USMessageQueueShard;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class encapsulates a queue of messages and starts displaying them
 * when nothing is being displayed yet. Messages are displayed in the order received.
 *
 */
public enum MessageQueueController {
	/**
	 * Single-element enum used as a process-wide singleton.
	 */
	INSTANCE;

	protected static final String TAG = "MESSAGESTACK";

	/**
	 * Static flag that is true while a display is in progress. Either the finish broadcast or the
	 * shard callback sets it back to false.
	 */
	private static final AtomicBoolean displaying =
	        new AtomicBoolean( false );
	private static USMessageQueueShard currentShard = null;

	BlockingQueue<MessageData> messages = new LinkedBlockingQueue<MessageData>();

	public static MessageQueueController getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Enqueue a message for display.
	 *
	 * <p>
	 *
	 * If a message is already being displayed, this method will queue up
	 * the message and display it after the first message is dismissed.
	 */
	public final void enqueue(Activity activity, MessageData message) throws InterruptedException
	{
		// A LinkedBlockingQueue built without a capacity is effectively unbounded, so put does not
		// wait here.
		this.messages.put(message);
		tryDisplayMessages( activity );
	}

	/**
	 * @return The queue of messages waiting to be displayed.
	 */
	public final BlockingQueue<MessageData> getMessageQueue() {
		return this.messages;
	}

	/**
	 * compareAndSet lets only one caller start a display, even when called from several threads.
	 * Other callers just return and their message stays queued. This method never removes messages
	 * from the queue.
	 */
	public final void tryDisplayMessages ( final Activity activity )
	{
		// Only start displaying if there are messages and nothing is being displayed yet
		if ( this.messages.peek() != null &&
				displaying.compareAndSet( false, true ))
		{
			// The receiver is registered before the display starts so the finish broadcast cannot
			// arrive first. It unregisters itself after the first broadcast it receives, or when the
			// shard shown in a host with an emitter finishes.
			final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			    	LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
			    	clearDisplaying();
			    }
			};
			LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver, new IntentFilter("FINISH_INTENT_FILTER"));

			final ActivityLifeCycleEmitter emitterForHostActivity =
				ActivityLifeCycleEmitter.getEmitterForHostActivity(activity);

			if( emitterForHostActivity == null ) {
				// No emitter for the host activity, so the messages are shown
				// in a dedicated activity.
				activity.startActivity(new Intent(activity,
						USMessageQueueActivity.class));

			} else {
				// We can simply register a listener with the
				// emitter, and when the shard is finished with the
				// messages, it will invoke a callback.
				USMessageQueueShard.IUSMessageQueueCallback callback = new USMessageQueueShard.IUSMessageQueueCallback() {
					@Override
					public void onFinished() {
						// Reads the static currentShard at callback time, which is the shard most
						// recently started.
						emitterForHostActivity.removeListener(currentShard);
						LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
						clearDisplaying();
					}
				};

				currentShard = new USMessageQueueShard(
					activity, callback);

				currentShard.start();
				emitterForHostActivity.addListener(currentShard);
			}
		}
	}

	/**
	 * Clearing the flag does not start the next message. A later enqueue or tryDisplayMessages
	 * call does that.
	 */
	private synchronized void clearDisplaying() {
		this.displaying.set(false);
	}
}
