package jp.obdelor.webqroom.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets a full-screen image as a view's background: the image scaled to fit the screen, keeping
 * its aspect ratio, centred on the background colour.
 */
public class BackgroundImageLoader {

  private BackgroundImageLoader() {
  }

  /**
   * Reads and closes the stream. A screen size of 0 (not measured yet) takes the image's own size.
   */
  public static void load(View view, int screenW, int screenH, InputStream in, int bgColor) {
    Bitmap image;
    try {
      image = BitmapFactory.decodeStream(in);
    } finally {
      try {
        in.close();
      } catch (IOException ignore) {
      }
    }
    if (image == null) {
      view.setBackgroundColor(bgColor);
      return;
    }
    int width = screenW > 0 ? screenW : image.getWidth();
    int height = screenH > 0 ? screenH : image.getHeight();
    float scale = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
    int drawW = Math.round(image.getWidth() * scale);
    int drawH = Math.round(image.getHeight() * scale);
    int left = (width - drawW) / 2;
    int top = (height - drawH) / 2;

    Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(background);
    canvas.drawColor(bgColor);
    canvas.drawBitmap(image, null, new Rect(left, top, left + drawW, top + drawH), new Paint(Paint.FILTER_BITMAP_FLAG));
    image.recycle();
    view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), background));
  }
}
