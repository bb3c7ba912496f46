/*
 * The game's BaseWebView installs WebQroomHandler and GameWebChromeClient, forwards command
 * execution and hybrid listeners to that handler, and manages a balance button obtained from the
 * SDK. Views registered with addSubordinateView follow this component's visibility. freeze
 * snapshots them and adds a black mask to root, and setVisibility then hides or restores them
 * together, covering the area with the mask while hidden.
 */
package jp.obdelor.webqroom;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import jp.obdelor.webqroom.bridge.HandlerException;
import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.BalanceButton;
import jp.obdelor.webqroom.sdk.PickerRequest;
import jp.obdelor.webqroom.sdk.ActivityBridge;
import jp.obdelor.webqroom.sdk.SdkFactory;

public class GameWebComponent extends BaseWebView {
  private static final float BALANCE_BUTTON_HEIGHT_DIP = 44;

  private List<View> subordinateViewList = new ArrayList<View>();
  private View[] subordinateViews;
  private View mask;
  private int[] visibilityOfSubordinateViews;
  private int visibility = View.GONE;

  private BalanceButton balanceButton;

  public GameWebComponent(BaseGameActivity activity, View root, WebView webView, View errorView) {
    super(activity, root, webView, errorView);
    status = Status.SHOWN;
  }

  @Override
  protected CustomWebViewClient newWebViewClient() {
    return new WebQroomHandler(activity, this);
  }

  @Override
  protected CustomChromeClient newWebChromeClient() {
    return new GameWebChromeClient(activity, this);
  }

  /**
   * Valid only before freeze, which sets this list to null.
   */
  public void addSubordinateView(final View view) {
    subordinateViewList.add(view);
  }

  @Override
  public void freeze() {
    super.freeze();
    // The set of subordinate views is fixed from here on. setVisibility needs freeze to have run,
    // because it reads the arrays and the mask built here.
    subordinateViews = subordinateViewList.toArray(new View[0]);
    subordinateViewList = null;
    visibilityOfSubordinateViews = new int[subordinateViews.length];
    for (int i = 0; i < visibilityOfSubordinateViews.length; ++i) {
      visibilityOfSubordinateViews[i] = subordinateViews[i].getVisibility();
    }
    // The mask fills root, which must be a ViewGroup, and starts GONE, so it shows only after
    // setVisibility hides the component.
    mask = new View(activity);
    mask.setBackgroundColor(Color.BLACK);
    mask.setVisibility(View.GONE);
    ((ViewGroup) root).addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }


  @Override
  public void setVisibility(int visibility) {
    // Example: A is VISIBLE and B is GONE at freeze. setVisibility(INVISIBLE) saves {VISIBLE,
    // GONE} and makes both INVISIBLE. A following setVisibility(GONE) saves nothing, since the
    // component was not VISIBLE, so setVisibility(VISIBLE) restores A to VISIBLE and B to GONE.
    // The field starts as GONE for the same reason: a first hide keeps the values freeze took.
    if (visibility == View.VISIBLE) {
      for (int i = 0; i < subordinateViews.length; ++i) {
        subordinateViews[i].setVisibility(visibilityOfSubordinateViews[i]);
      }
    } else {
      for (int i = 0; i < subordinateViews.length; ++i) {
        if (this.visibility == View.VISIBLE) {
          visibilityOfSubordinateViews[i] = subordinateViews[i].getVisibility();
        }
        subordinateViews[i].setVisibility(visibility);
      }
    }
    mask.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    this.visibility = visibility;
  }

  public void showBalanceButton() {
    float density = activity.getResources().getDisplayMetrics().density;
    // 120 x 44 dp at the top right, below the header: at density 2 with a 45 dp header that is 240
    // x 88 px with a 90 px top margin.
    int height = Math.round(BALANCE_BUTTON_HEIGHT_DIP * density);
    int width = Math.round(120 * density);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.RIGHT);
    int topMargin = Math.round(density * activity.getGameHost().gameHeaderHeightByDP());
    params.topMargin = topMargin;
    showBalanceButton(params);
  }

  public void showBalanceButton(int leftMargin, int topMargin, int width, int height) {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    params.leftMargin = leftMargin;
    params.topMargin = topMargin;
    showBalanceButton(params);
  }

  protected void showBalanceButton(final FrameLayout.LayoutParams params) {
    // The first call asks the SDK for a button asynchronously and adds it to the game container if
    // the callback brings one. Later calls only show it again with the new params. Until the
    // button exists, hideBalanceButton and updateBalanceButton do nothing.
    if (balanceButton == null) {
      SdkFactory.getActivityBridge().getBalanceButton(activity, params.width, params.height, new ActivityBridge.ActivityCallback() {
        @Override
        public void onResult(PickerRequest status, ApiError error, BalanceButton button) {
          // A failed request brings an error and no button.
          if (button == null) {
            return;
          }
          balanceButton = button;
          activity.getGameContainer().addView(balanceButton.getView(), params);
        }
      });
    } else {
      balanceButton.getView().setVisibility(View.VISIBLE);
      balanceButton.getView().setLayoutParams(params);
    }
  }

  public void hideBalanceButton() {
    if (balanceButton != null) {
      balanceButton.getView().setVisibility(View.GONE);
    }
  }

  public void updateBalanceButton() {
    if (balanceButton != null) {
      balanceButton.refresh();
    }
  }

  /**
   * These casts hold only while webViewClient is a WebQroomHandler, the type newWebViewClient
   * returns here.
   */
  public void executeCommand(final String url) throws HandlerException {
    ((WebQroomHandler)webViewClient).executeCommand(url);
  }

  public boolean isAfterPageFinished() {
    return ((WebQroomHandler)webViewClient).isAfterPageFinished();
  }

  /**
   * Add the listener to WebView.
   * 
   * @param listener : Target listener
   */
  public void addSPHybridListener(WebQroomHandler.SPHybridListener listener) {
    ((WebQroomHandler)webViewClient).addSPHybridListener(listener);
  }

  /**
   * Remove the listener from webView.
   * 
   * @param listener : Target Listener.
   */
  public void removeSPHybridListener(WebQroomHandler.SPHybridListener listener) {
    ((WebQroomHandler)webViewClient).removeSPHybridListener(listener);
  }
}
