/*
 * Shows a full-screen splash over the activity's content. The constructor inflates layoutId(),
 * loads the drawableImageId() raw resource as a screen-sized background over backgroundColor(),
 * fades the view in over 500 ms and records the start time. These overridable methods run inside
 * the constructor, so subclass overrides must not rely on the subclass's own fields, which are
 * still unset. hide only sets the view to GONE, while destroy detaches it from its parent.
 */
package jp.obdelor.webqroom;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.io.InputStream;

import jp.obdelor.webqroom.util.BackgroundImageLoader;

public abstract class GameSplashScreen {

  private long startTime;
  protected BaseGameActivity activity;
  protected View baseView;
  protected View backgroundView;

  public GameSplashScreen(final BaseGameActivity activity) {
    this.activity = activity;
    loadView();
    final Animation anim = buildAnimation();
    baseView.startAnimation(anim);
    startTime = System.currentTimeMillis();
  }

  protected int layoutId() {
    return Resources.Layout.wq_game_splash;
  }

  public void loadView() {
    baseView = activity.getLayoutInflater().inflate(layoutId(), null);
    // addContentView places the splash above the existing content instead of replacing it.
    activity.addContentView(baseView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    loadImage();
  }

  protected Animation buildAnimation() {
    Animation anim = new AlphaAnimation(0.0f, 1.0f);
    anim.setDuration(500);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    return anim;
  }

  private void loadImage() {
    backgroundView = baseView.findViewById(Resources.Ids.wq_gamesplashbg);
    InputStream is = activity.getResources().openRawResource(drawableImageId());
    int width = (int) activity.getScreenWidth();
    int height = (int) activity.getScreenHeight();
    BackgroundImageLoader.load(backgroundView, width, height, is, backgroundColor());
  }

  protected abstract int drawableImageId();

  protected int backgroundColor() {
    return Color.BLACK;
  }

  public void showProgressView() {
    baseView.findViewById(Resources.Ids.wq_boot_progress_area).setVisibility(View.VISIBLE);
  }

  public void hideProgressView() {
    // INVISIBLE keeps the progress area's space, so the rest of the layout does not shift.
    baseView.findViewById(Resources.Ids.wq_boot_progress_area).setVisibility(View.INVISIBLE);
  }

  public long getStartTime() {
    return startTime;
  }

  public void hide() {
    baseView.setVisibility(View.GONE);
  }

  public void destroy() {
    // Call this once, while the view is attached; after removal getParent is null.
    ViewGroup group = (ViewGroup) baseView.getParent();
    group.removeView(baseView);
  }
}
