/*
 * Shows a full-screen agreement overlay on top of the activity. Construction inflates the layout,
 * adds it as extra content, loads a screen-sized background image and makes the link area open the
 * agreement page in another app. show slides the overlay in; a tap on the background slides it
 * out, removes it and runs the callback. Subclasses choose the image and may change the layout,
 * color and animations.
 */
package jp.obdelor.webqroom;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout.LayoutParams;

import java.io.InputStream;

import jp.obdelor.webqroom.util.BackgroundImageLoader;

public abstract class EulaView {

	private static final String URL_EULAPP = "http://eula.example/legal";

	protected BaseGameActivity activity;
	protected View baseView;
	protected View backgroundView;

	public EulaView(BaseGameActivity activity) {
		this.activity = activity;
		// loadView runs in the constructor, so overridden layoutId, drawableImageId and
		// backgroundColor are called before subclass fields are set.
		loadView();
	}

	public void show(final Runnable onDismissed) {
		backgroundView.setOnTouchListener(new OnTouchListener() {

			// Guards against repeated taps during the slide-out, so later taps neither start
			// another slide-out nor queue another dismissal.
			private boolean dismissed;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!dismissed) {
						Animation animation = buildSlideOutAnimation();
						animation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationRepeat(Animation animation) {}

							// The view is detached only after the slide-out ends so that the
							// animation is visible; onDismissed then runs with the activity
							// uncovered.
							@Override
							public void onAnimationEnd(Animation animation) {
								((ViewGroup) baseView.getParent()).removeView(baseView);
								onDismissed.run();
							}

						});
						baseView.startAnimation(animation);
						dismissed = true;
					}
				}
				// Returning true consumes every touch, including those after dismissal starts, so
				// nothing beneath the overlay receives them.
				return true;
			}

		});
		baseView.startAnimation(buildSlideInAnimation());
	}

	protected int layoutId() {
		return Resources.Layout.wq_eulapp;
	}

	public void loadView() {
    LayoutInflater inflater = activity.getLayoutInflater();
    // Inflated with no parent, then added through addContentView filling the window, so it covers
    // the existing content.
    baseView = inflater.inflate(layoutId(), null);
    activity.addContentView(baseView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    loadImage();
	  View linkView = baseView.findViewById(Resources.Ids.wq_eulapp_link);
	  linkView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showEULAPP();
				}
				return true;
			}

	  });
	}

	protected void showEULAPP() {
		Uri uri = Uri.parse(URL_EULAPP);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	protected Animation buildSlideInAnimation() {
		// Slides in from the right edge over 500 ms. The slide-out goes back out to the same
		// edge.
		TranslateAnimation animation = new TranslateAnimation(activity.getScreenWidth(), 0, 0, 0);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		return animation;
	}

	protected Animation buildSlideOutAnimation() {
		TranslateAnimation animation = new TranslateAnimation(0, activity.getScreenWidth(), 0, 0);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		return animation;
	}

	private void loadImage() {
		backgroundView = baseView.findViewById(Resources.Ids.wq_eulappbg);
    android.content.res.Resources res = activity.getResources();
    InputStream ins = res.openRawResource(drawableImageId());
    // The float screen sizes are truncated to int before the image is fitted to them; for example,
    // 720.0 becomes 720.
    int screenWidth = (int) activity.getScreenWidth();
    int screenHeight = (int) activity.getScreenHeight();
    BackgroundImageLoader.load(backgroundView, screenWidth, screenHeight, ins, backgroundColor());
	}

	protected int backgroundColor() {
		return Color.BLACK;
	}

	protected abstract int drawableImageId();

}
