package com.ralnevan.global.android.image;

import com.ralnevan.global.android.graphics.ImageOptions;

/** ImageOptions under the name the adapters use; ImageScaler(width) keeps the picture's aspect. */
public class ImageScaler extends ImageOptions {
    public ImageScaler(int width) {
        this(width, 0);
    }

    public ImageScaler(int width, int height) {
        super(width, height);
    }
}
