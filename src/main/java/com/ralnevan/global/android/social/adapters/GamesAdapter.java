/*
 * Shows a game list whose first row is a featured slot that rotates through a separate list of
 * games. getView binds rows from featuredGames and builds a header view with a wide image when row
 * 0 is a featured game. Flings on that image, and a timer started by setGames, call
 * showNextFeaturedGame or showPreviousFeaturedGame. Those overwrite index 0 of featuredGames and
 * trigger a redraw on the UI thread. Each row's download button reports an analytics event and
 * then opens the game, and a dialog appears if opening fails.
 */
package com.ralnevan.global.android.social.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevan.android.analytics.internal.AnalyticsEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.graphics.ImageOptions;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.social.common.Games;
import com.ralnevan.ww.android.network.util.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Array adapter that binds a list of Game objects to the game recommendation
 * list view.
 */
public final class GamesAdapter extends ArrayAdapter<Game> {

	/**
	 * The parent activity.
	 */
	private Activity activity;
	
	LayoutInflater inflater;

	/**
	 * games is the rotation source and is only assigned by setGames; the featured-slot methods
	 * read it, so setGames must run first.
	 */
	private List<Game> games;
	private List<Game> featuredGames;
	
	/**
	 * Fling detector for navigating featured games
	 */
	final GestureDetector gestureDetector = new GestureDetector(new FlingListener());
	
    /**
     * Listen to horizontal flings.
     */
    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum horizontal travel, in pixels, for a fling to count.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        /**
         * Minimum horizontal speed, in pixels per second, as reported by GestureDetector.
         */
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: a fling from x=400 to x=250 moves 150 px left, which exceeds 120; with
            // velocityX -500 it shows the next game. A rightward fling shows the previous one.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	showNextFeaturedGame();
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	showPreviousFeaturedGame();
            }
            // Returning false leaves the fling unconsumed.
            return false;
        }
    }
    
    /**
     * Index into games of the entry currently placed at featuredGames index 0.
     */
    private int featuredIndex = 0;
    
	/**
	 * Cancelled timers cannot be rescheduled, which is why setGames replaces this object rather
	 * than reusing it.
	 */
	private Timer featureTimer = new Timer();
	
    /**
     * Creates a new adapter.
     *
     * @param activity
     *            The parent activity.
     * @param featuredGames
     *            The list of games to represent in the ListView.
     */
    public GamesAdapter(final Activity activity, final List<Game> featuredGames) {
        // featuredGames backs the ArrayAdapter, so its size gives the row count and slot 0 changes
        // show after notifyDataSetChanged.
        super(activity, 0, featuredGames);
        this.activity = activity;
        this.featuredGames = featuredGames;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	static final class GameHolder {
		protected ImageView icon = null;
		protected TextView nameView = null;
		protected TextView descView = null;
		protected Game game = null;
		protected ImageButton downloadButton = null;
		/**
		 * Records which row the view last showed; -1 until first bound.
		 */
		protected int position = -1;
	}

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		final Game game = featuredGames.get(position);

		GameHolder holder = new GameHolder();
		// A new view is inflated when none is recycled, for row 0, or when the recycled view last
		// showed row 0. This keeps the header layout from being reused for ordinary rows and
		// ordinary layouts from being reused for the header.
		if ((convertView == null) || (position == 0) || (((GameHolder) convertView.getTag()).position == 0)) {
			// Row 0 without a featured image still gets the ordinary layout, but it is never
			// recycled because of the check above.
			if ((position == 0) && (game.isFeaturedWithImage())) {
				convertView = inflater.inflate(Ralnevan.__private.getLayoutId("ralnevan_gameslist_headeritem"), null);
				RelativeLayout header = (RelativeLayout) convertView; 
				ImageView featuredImage = (ImageView) header.getChildAt(0);
				// The header image is loaded at the list's measured width.
				int width = parent.getMeasuredWidth();
				ImageLoader loader = new ImageLoader();
				loader.load(game.getFeaturedImageUrl(), featuredImage,
						BitmapFactory.decodeResource(getContext().getResources(),
								Ralnevan.__private.getDrawableId("no_user_icon")),
						new ImageOptions(width, 0));
				// Touches on the featured image are fed to the gesture detector. Returning false
				// lets normal touch handling continue.
				featuredImage.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						return false;
					}
				});
			} else {
				convertView = inflater.inflate(Ralnevan.__private.getLayoutId("ralnevan_gameslist_item"), null);
			}

			if (game != null) {
				holder.nameView = (TextView) convertView.findViewById(Ralnevan.__private.getViewId("gameslist_item_name"));
				holder.descView = (TextView) convertView.findViewById(Ralnevan.__private.getViewId("gameslist_item_desc"));
				holder.icon = (ImageView) convertView.findViewById(Ralnevan.__private
						.getViewId("gameslist_item_icon"));
				holder.downloadButton = (ImageButton) convertView.findViewById(Ralnevan.__private.getViewId("gameslist_item_download"));
				convertView.setTag(holder);
			}
		} else {
			holder = (GameHolder) convertView.getTag();
			convertView.setOnTouchListener(null);
		}

		if (game != null) {
			String url = game.getIconUrl();
			// Row 0 skips the icon load; other rows load a 128-pixel icon with the placeholder
			// shown meanwhile.
			if ((url != null) && (position != 0)) {
				ImageLoader loader = new ImageLoader();
				loader.load(url, holder.icon,
						BitmapFactory.decodeResource(getContext().getResources(),
								Ralnevan.__private.getDrawableId("no_user_icon")),
						new ImageOptions(128, 0));
			}

			if (holder.nameView != null) {
				holder.nameView.setText(featuredGames.get(position)
						.getTitle());
			}

			if (holder.descView != null) {
				holder.descView.setText(featuredGames.get(position)
						.getDescription());
			}
			
			if (holder.downloadButton != null) {
				// A new listener is set on every bind, so a recycled button always opens this
				// row's game.
				holder.downloadButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						JSONObject data = new JSONObject();
						try {
							data.put("appkey", game.getAppKey())
								.put("is_featured", game.isFeaturedWithImage())
								.put("is_incented", 0)
								.put("campaign_id", 0)
								.put("featured_slotnum", game.getDisplayOrder())
								.put("list_slotnum", game.getSortOrder())
								.put("incent_amt", 0);
							Ralnevan.__private.getAnalytics().report(new AnalyticsEvent("GAMECLICK", data));
						} catch (Exception e) {
							// An analytics failure is only logged; the game is still opened below.
							Logger.errorThrowable("GamesAdapter", "Error reporting analytics event:", e);
						}
						try {
							Games.openGame(getContext(), game);
						} catch (com.ralnevan.global.android.lang.Error err) {
							Logger.errorThrowable("GamesAdapter", "Game not opened.", err); 
							AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext());
							errorDialog.setTitle(Ralnevan.__private.getStringId("error_opening_game"))
							.setMessage(err.getLocalizedDescription())
							.setPositiveButton(getContext().getString(Ralnevan.__private.getStringId("ok")), 
									null);
							errorDialog.create().show();
						}
					}
				});
			}
		}

		// Updated on every bind so the position check at the next reuse sees the row this view now
		// shows.
		holder.game = featuredGames.get(position);
		holder.position = position;

		return convertView;
	}
	
	/**
	 * Shows the next game in the featured slot.
	 */
	private void showNextFeaturedGame() {
		// Example: with 3 games and featuredIndex 2, the index becomes 3 % 3 = 0, wrapping to the
		// first game.
		if (games.size() == 0) {
			featuredIndex = 0;
		} else {
			featuredIndex++;
			featuredIndex = featuredIndex % games.size();
			Logger.debug("GamesAdapter","Next featured game: " + featuredIndex);
			// Replacing index 0 and redrawing makes row 0 rebind to the new game; that row is
			// always inflated fresh, so the header reflects it.
			featuredGames.set(0, games.get(featuredIndex));
			// The refresh is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Shows the previous game in the featured slot.
	 */
	private void showPreviousFeaturedGame() {
		if (games.size() == 0) {
			featuredIndex = 0;
		} else {
			featuredIndex--;
			if (featuredIndex < 0) {
				// Example: with 3 games and featuredIndex 0, the decrement gives -1, which wraps
				// to 2.
				featuredIndex = games.size() - 1;
			}

			// The value is already in range here, so the modulo leaves it unchanged.
			featuredIndex = featuredIndex % games.size();
			Logger.debug("GamesAdapter","Previous featured game: " + featuredIndex);
			featuredGames.set(0, games.get(featuredIndex));
			activity.runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}
	
	public void cancelFeatureTimer() {
		// Stops the automatic rotation. A later setGames call creates a fresh timer.
		featureTimer.cancel();
	}

	public void setGames(final List<Game> games) {
		this.games = games;
		// Cancelling the previous timer keeps a single rotation running when setGames is called
		// repeatedly.
		featureTimer.cancel();
		featureTimer = new Timer();
		// The first rotation fires 20000 ms after scheduling and then repeats every 20000 ms.
		featureTimer.schedule(new TimerTask() {
			public void run() {
				// The rotation runs on the UI thread, where flings and redraws read the same state.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showNextFeaturedGame();
					}
				});
			}
		}, 20000, 20000);
	}
}
