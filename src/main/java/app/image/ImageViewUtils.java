package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import app.constant.ThemeManager;
import app.util.FileUtil;

/**
 * Small helpers for image views that ArtworkLoader also loads into: a picture set here first
 * cancels the view's pending load, so the load does not replace it later.
 */
public class ImageViewUtils {

    /**
     * The artwork file the user chose for the set, or null.
     */
    public static String getArtworkPath(MusicSet set) {
        return set.getArtworkPath();
    }

    /**
     * The picture file shown as the song's full-screen album art: the artwork chosen for it, or
     * null.
     */
    public static String getAlbumUrl(Music music) {
        return music.getArtworkPath();
    }

    public static void setDrawable(ImageView view, Drawable drawable) {
        Glide.with(view).clear(view);
        view.setImageDrawable(drawable);
    }

    public static void setColor(ImageView view, int color) {
        setDrawable(view, new ColorDrawable(color));
    }

    public static void setResource(ImageView view, int resId) {
        Glide.with(view).clear(view);
        view.setImageResource(resId);
    }

    /**
     * The picture cropped to the view, with corners rounded by radius pixels.
     */
    public static void loadRoundedImage(ImageView view, int resId, int radius) {
        Glide.with(view).load(resId).transform(new CenterCrop(), new RoundedCorners(radius)).into(view);
    }

    /**
     * A new file for a cropped picture, in the app's Skins folder, where the pictures of the
     * custom themes are kept.
     */
    public static File getCropFile() {
        File dir = new File(FileUtil.getAppDir() + "Skins");
        dir.mkdirs();
        return new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The current theme's background.
     */
    public static void loadBackground(ImageView view) {
        setDrawable(view, ThemeManager.getInstance().getTheme().getIconDrawable());
    }

    private static boolean transcoderRegistered;

    /**
     * The song's artwork (the picture chosen for it, else the one in its file) decoded for the
     * target; without artwork the target's onLoadFailed runs.
     */
    public static void loadAlbumArt(Context context, Music music, Target<BitmapResource> target) {
        ArtworkLoader.register(context);
        synchronized (ImageViewUtils.class) {
            if (!transcoderRegistered) {
                transcoderRegistered = true;
                Glide.get(context).getRegistry().register(Bitmap.class, BitmapResource.class, new ResourceTranscoder<Bitmap, BitmapResource>() {
                    @Override
                    public Resource<BitmapResource> transcode(Resource<Bitmap> toTranscode, Options options) {
                        return new SimpleResource<>(new BitmapResource(toTranscode.get()));
                    }
                });
            }
        }
        Glide.with(context).as(BitmapResource.class).load(ArtworkLoader.toArtwork(music)).into(target);
    }

    /**
     * Whether the last picture Glide was asked to load into the view has arrived.
     */
    public static boolean isImageLoaded(ImageView view) {
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return request instanceof Request && ((Request) request).isComplete();
    }
}
