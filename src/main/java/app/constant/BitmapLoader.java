/*
 * Loads a screen-sized bitmap for a theme background through ImageLoader, shrinking the target
 * size as the blur level rises and attaching a BlurTransformation of that level. Paths starting
 * with "http" are read from ThemeDownloader's local copy, and paths starting with "skin" are read
 * from assets. Any exception is logged and the method returns null.
 */
package app.constant;

import app.util.AppHolder;
import app.util.LogUtil;
import app.util.ScreenUtils;

import android.app.Application;
import android.graphics.Bitmap;

import imageloader.ImageLoadOptions;
import image.ImageLoader;

import download.ThemeDownloader;

import transform.BlurTransformation;

public class BitmapLoader {

    public static Bitmap loadBitmap(String path, int sampleSize) {
        try {
            Application application = AppHolder.getInstance().getApplication();
            int screenWidth = ScreenUtils.getScreenWidth(application);
            int screenHeight = ScreenUtils.getScreenHeight(application);
            if (sampleSize > 0) {
                float originalWidth = screenWidth;
                // Width drops by sampleSize/50 of the screen width, is never below 80, and is then
                // rounded down to a multiple of 40. Height keeps the screen's aspect ratio.
                // Example: 1080x1920 with sampleSize 10 gives 1080-216=864, which becomes 840, and
                // height becomes 840/1080*1920 = 1493.
                screenWidth = (int) Math.max(80.0F, originalWidth - screenWidth * sampleSize / 50.0F) / 40 * 40;
                screenHeight = (int) (screenWidth / originalWidth * screenHeight);
            }
            ImageLoadOptions options = new ImageLoadOptions();
            options.config = Bitmap.Config.ARGB_8888;
            options.width = screenWidth;
            options.height = screenHeight;
            if (path.startsWith("http")) {
                options.sourceType = "file";
                path = ThemeDownloader.getLocalPath(path);
            } else if (path.startsWith("skin")) {
                options.sourceType = "assets";
            } else {
                options.sourceType = "file";
            }
            options.path = path;
            options.transformation = new BlurTransformation(sampleSize);
            return ImageLoader.load(application, options, null, true);
        } catch (Exception e) {
            LogUtil.error("BitmapUtils", e);
        }
        return null;
    }
}
