package com.ralnevan.ww.android.network.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralnevan.global.android.image.ImageScaler;

/** ImageLoader under the name the adapters use. */
public class ImageDownloader extends ImageLoader {
    public void loadImage(String url, ImageView view, Bitmap placeholder, ImageScaler scaler) {
        load(url, view, placeholder, scaler);
    }
}
