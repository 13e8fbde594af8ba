package app.image;

import android.graphics.Bitmap;

/**
 * A song's artwork as ImageViewUtils.loadAlbumArt hands it to its target: the decoded picture.
 */
public class BitmapResource {
    private final Bitmap bitmap;

    public BitmapResource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
