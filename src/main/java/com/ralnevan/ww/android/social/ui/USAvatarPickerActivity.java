/*
 * Runs a picker screen that is launched for a result, with a serializable callback in its Intent.
 * onCreate reads the callback back, asks it for the icon list and shows that list in a grid
 * through AvatarAdapter. Each cell's click listener either starts a gallery or camera activity or
 * picks its icon at once. Gallery and camera answers return through onActivityResult, which writes
 * the image to a file in the app's files directory before picking its path. Every pick ends in
 * pick, which tells the callback, sets the result and closes the screen.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.graphics.ImageOptions;
import com.ralnevan.global.android.social.adapters.AvatarAdapter;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lets the player pick an avatar: the badge icons the callback's getAvatarUrls gives, led by the
 * entries "choose_picture" (a picture from the device's gallery) and "choose_camera" (a new photo).
 * The pick goes to the callback's USAvatarPickerOnPick and back to the launching activity as the
 * result's "url": a badge icon's address, or the path of the picture copied into the app's files.
 */
public class USAvatarPickerActivity extends Activity {
    /**
     * Request code used by launch; the launching activity checks for it in its own
     * onActivityResult and reads the "url" extra.
     */
    public static final int REQUEST_CODE = 0x5a51;
    /**
     * Request codes for this screen's own gallery and camera requests; onActivityResult tells them
     * apart by these codes.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_CAMERA = 2;

    /** Where the picker gets its icons and tells its pick; serializable, as it travels in an Intent. */
    public interface IUSAvatarPickerActivity extends Serializable {
        ArrayList<String> getAvatarUrls(Activity activity, USAvatarPickerOnGetIconsComplete callback);

        USAvatarPickerOnPick getAvatarOnPick();
    }

    public interface USAvatarPickerOnGetIconsComplete {
        void onSuccess(ArrayList<String> urls);
    }

    public interface USAvatarPickerOnPick extends Serializable {
        void onSelect(String url);

        void onCancel();
    }

    public static void launch(Activity activity, IUSAvatarPickerActivity callback) {
        // The callback goes into the extras under "callback", the key onCreate reads back.
        activity.startActivityForResult(new Intent(activity, USAvatarPickerActivity.class)
            .putExtra("callback", callback), REQUEST_CODE);
    }

    private IUSAvatarPickerActivity callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Ralnevan.__private.getLayoutId("ralnevan_avatar_picker"));
        callback = (IUSAvatarPickerActivity) getIntent().getSerializableExtra("callback");
        final GridView grid = (GridView) findViewById(Ralnevan.__private.getViewId("avatarImagesGrid"));
        // The list returned here is the one handed to the adapter; onSuccess ignores the urls it
        // receives and only asks the grid's adapter to redraw.
        ArrayList<String> urls = callback.getAvatarUrls(this, new USAvatarPickerOnGetIconsComplete() {
            @Override
            public void onSuccess(ArrayList<String> urls) {
                // Answered at once (no network client) it comes before the adapter below.
                if (grid.getAdapter() != null) {
                    ((AvatarAdapter) grid.getAdapter()).notifyDataSetChanged();
                }
            }
        });
        grid.setAdapter(new AvatarAdapter(this, urls, new AvatarAdapter.AvatarCallbacks() {
            @Override
            public View.OnClickListener getClickListener(final String url) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The two fixed entries open the gallery or the camera, and their result
                        // comes back to onActivityResult; any other entry is a badge address and
                        // is picked at once.
                        if (url.equals("choose_picture")) {
                            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
                        } else if (url.equals("choose_camera")) {
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            pick(url);
                        }
                    }
                };
            }

            @Override
            public void bindIcon(ImageView icon, String url) {
                if (url.equals("choose_picture")) {
                    icon.setImageResource(Ralnevan.__private.getDrawableId("button_outgallery"));
                } else if (url.equals("choose_camera")) {
                    icon.setImageResource(Ralnevan.__private.getDrawableId("button_outcamera"));
                } else {
                    // Other entries load their image from the address, with the no_user_icon
                    // drawable decoded and passed as the default bitmap.
                    new ImageLoader().load(url, icon, BitmapFactory.decodeResource(getResources(),
                        Ralnevan.__private.getDrawableId("no_user_icon")), new ImageOptions(128, 0));
                }
            }
        }));
    }

    /**
     * onSelect is called first, then RESULT_OK is set with "url" and the screen closes, so the
     * callback and the launching activity get the same value.
     */
    private void pick(String url) {
        callback.getAvatarOnPick().onSelect(url);
        setResult(RESULT_OK, new Intent().putExtra("url", url));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back tells the callback onCancel and sets no result, which Android delivers to the
        // launcher as RESULT_CANCELED.
        callback.getAvatarOnPick().onCancel();
        super.onBackPressed();
    }

    /** A gallery picture or a new photo is copied into the app's files, and that path is the pick. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery or camera request, or one that returns no data, leaves the picker
        // open with nothing picked.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The current time in milliseconds gives each copy its own name, in the form
        // avatar_<millis>.png.
        File picture = new File(getFilesDir(), "avatar_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A gallery pick is a content URI, so its bytes are copied unchanged in 8 KB chunks;
            // otherwise the camera's "data" extra bitmap is written as PNG at quality 100.
            if (requestCode == REQUEST_PICTURE) {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // Any failure, such as a missing stream or bitmap, is logged, nothing is picked, and
            // the picker stays open.
            Logger.errorThrowable("USAvatarPickerActivity", "could not keep the picture", e);
            return;
        }
        pick(picture.getAbsolutePath());
    }
}
