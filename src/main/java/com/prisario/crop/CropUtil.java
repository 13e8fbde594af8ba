package com.prisario.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Crops a picture in CropActivity: the source is cut to the aspect ratio around its centre,
 * scaled down to the maximum size and written as a JPEG to the destination, whose Uri comes back
 * in the result (getOutput).
 */
public class CropUtil {

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_OUTPUT = "crop_output";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_MAX_WIDTH = "crop_max_width";
    static final String EXTRA_MAX_HEIGHT = "crop_max_height";
    static final String EXTRA_MAX_BITMAP_SIZE = "crop_max_bitmap_size";
    static final String EXTRA_FULL_SCREEN = "crop_full_screen";

    private final Intent intent = new Intent();

    private CropUtil(Uri source, Uri destination) {
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static CropUtil of(Uri source, Uri destination) {
        return new CropUtil(source, destination);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public CropUtil withAspectRatio(int x, int y) {
        intent.putExtra(EXTRA_ASPECT_X, x);
        intent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public CropUtil withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public CropUtil withOptions(CropOptions options) {
        intent.putExtra(EXTRA_MAX_BITMAP_SIZE, options.maxBitmapSize);
        intent.putExtra(EXTRA_FULL_SCREEN, options.fullScreen);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

    /**
     * The result goes to the fragment's onActivityResult.
     */
    public void start(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    private Intent getIntent(Context context) {
        return new Intent(intent).setClass(context, CropActivity.class);
    }

    public static class CropOptions {
        private int maxBitmapSize;
        private boolean fullScreen;

        /**
         * The longest side the source is decoded at; 0 for no limit.
         */
        public void setMaxBitmapSize(int maxBitmapSize) {
            this.maxBitmapSize = maxBitmapSize;
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }
    }
}
