package jp.obdelor.webqroom.util;

import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.RelativeLayout;

import jp.obdelor.webqroom.BaseGameActivity;

public class ButtonUtil
{
  public static void setBackground(BaseGameActivity act, Button btn)
  {
    int backgroundResource = act.getRegionConfig().getCommunityButtonRes();
    btn.setBackgroundResource(backgroundResource);
  }

  // Sets the background and scales the button width to keep the image's aspect ratio at the height its layout gives it.
  public static void setBackgroundWithWidth(BaseGameActivity act, Button btn)
  {
    int backgroundResource = act.getRegionConfig().getLogoRes();
    btn.setBackgroundResource(backgroundResource);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Reads only the image size; no pixels are decoded.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(act.getResources(), backgroundResource, options);
    int widthSource = options.outWidth;
    int heightSource = options.outHeight;
    // Width is source width times layout height over source height; a 200x50 image on a
    // 100px-high button gives 400. getHeight() would still be 0 here, before layout.
    btn.setWidth(Math.round((float) widthSource * btn.getLayoutParams().height / heightSource));
  }

  public static RelativeLayout.LayoutParams createLayoutParams(float anchorX, float anchorY)
  {
    // MATCH_PARENT is overwritten just below; 12.5 rounds to 13 pixels.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.width = Math.round(anchorX);
    layoutParams.height = Math.round(anchorY);
    return layoutParams;
  }
}
