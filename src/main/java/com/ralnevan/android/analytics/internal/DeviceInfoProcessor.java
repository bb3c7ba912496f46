/*
 * Adds the OS, OS release, model, default locale and screen size to each event. Only the screen
 * size is read once, at construction; the rest are read anew on each call.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONObject;

/** Stamps every event with the device it comes from: OS, model, language and screen size. */
public final class DeviceInfoProcessor implements EventProcessor
{
    public DeviceInfoProcessor(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Width then height in pixels, so a screen 1080 wide and 1920 high gives "1080x1920".
        this.screen = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    @Override
    public final void process(JSONObject event) throws Exception {
        event.put("os", "Android");
        event.put("osver", Build.VERSION.RELEASE);
        event.put("model", Build.MODEL);
        event.put("lang", Locale.getDefault().toString());
        event.put("screen", this.screen);
    }

    private final String screen;
}
