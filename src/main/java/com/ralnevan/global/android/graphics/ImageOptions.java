package com.ralnevan.global.android.graphics;

/**
 * How ImageLoader sizes a picture: to width by height pixels; a 0 height keeps the picture's
 * aspect at the given width, and a 0 width leaves the picture as it came.
 */
public class ImageOptions {
    private final int width;
    private final int height;

    public ImageOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
