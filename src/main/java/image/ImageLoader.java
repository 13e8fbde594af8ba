package image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import imageloader.ImageLoadOptions;

/**
 * Loads pictures through Glide.
 */
public class ImageLoader {

    /**
     * Decodes the picture to about options.width x options.height (never smaller) and runs
     * options.transformation on it. Blocks until done, so it must not run on the main thread;
     * throws when the picture can't be loaded.
     */
    public static Bitmap load(Context context, ImageLoadOptions options, RequestListener<Bitmap> listener, boolean skipMemoryCache) throws Exception {
        Object model = "assets".equals(options.sourceType)
                ? "file:///android_asset/" + options.path : new File(options.path);
        RequestOptions requestOptions = new RequestOptions()
                .format(options.config == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888)
                .skipMemoryCache(skipMemoryCache);
        if (options.transformation != null) {
            requestOptions = requestOptions.transform(options.transformation);
        }
        return Glide.with(context).asBitmap().load(model).apply(requestOptions)
                .listener(listener).submit(options.width, options.height).get();
    }
}
