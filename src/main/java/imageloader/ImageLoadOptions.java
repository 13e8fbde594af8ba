package imageloader;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * What ImageLoader.load reads: where the picture is, the size to decode it to and a transformation
 * to run on it.
 */
public class ImageLoadOptions {
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    public int width;
    public int height;
    /**
     * "assets" for a path inside the app's assets, "file" for a file path.
     */
    public String sourceType;
    public String path;
    public BitmapTransformation transformation;
}
