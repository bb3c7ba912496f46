/*
 * Fetches pictures over HTTP on a shared two-thread pool, optionally scales them by ImageOptions,
 * and posts each result to the main thread to set on its view. A static weak map records the
 * latest URL each view asked for. The main-thread step compares against that map, so a result
 * meant for a view that has since been given another URL is dropped. Because the map's keys are
 * weak, it does not keep views alive.
 */
package com.ralnevan.ww.android.network.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralnevan.global.android.graphics.ImageOptions;
import com.ralnevan.global.android.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from a URL into an ImageView: the placeholder shows at once, the picture is
 * fetched and scaled off the main thread and set on the main thread, unless the view has been
 * given another URL meanwhile (a reused list row). A failed fetch leaves the placeholder.
 */
public class ImageLoader {
    /**
     * Static, so every ImageLoader instance shares it: at most two fetches run at once across the
     * app, and further loads wait in its queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The URL each view waits for. */
    private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    /**
     * Call this on the main thread, since it sets the placeholder on the view directly.
     */
    public void load(final String url, final ImageView view, Bitmap placeholder, final ImageOptions options) {
        synchronized (wanted) {
            // The URL is recorded before the fetch is queued, so a later load for the same view
            // overwrites it and this fetch's result is then discarded.
            wanted.put(view, url);
        }
        if (placeholder != null) {
            view.setImageBitmap(placeholder);
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // fetch returns null on any failure and scale passes null through, so a failed
                // load ends here: the placeholder stays and the view's wanted entry is left as it
                // is.
                final Bitmap bitmap = scale(fetch(url), options);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (wanted) {
                            // The check and the removal happen under the same lock that load uses,
                            // so no other put can land between them.
                            if (!url.equals(wanted.get(view))) {
                                return;
                            }
                            wanted.remove(view);
                        }
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds, 5 s to connect and 10 s between reads, so a stalled
            // server frees its pool thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null when the bytes are not an image, and the caller treats
                // that the same as a failed fetch.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.errorThrowable("ImageLoader", "could not load " + url, e);
            return null;
        }
    }

    static Bitmap scale(Bitmap bitmap, ImageOptions options) {
        if (bitmap == null || options == null || options.getWidth() <= 0) {
            return bitmap;
        }
        int width = options.getWidth();
        // With no height given, the aspect ratio is kept: a 400x300 picture at width 200 gets
        // round(300*200/400) = 150. Math.max keeps a very wide picture from getting height 0.
        int height = options.getHeight() > 0 ? options.getHeight()
                : Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
