package image;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;

import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.image.ArtworkLoader;
import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;
import app.util.AppHolder;
import app.util.LogUtil;
import imageloader.ImageLoadOptions;

import java.io.File;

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

    /**
     * Shows the picture at the url in the view, cropped to fill it when centerCrop.
     */
    public static void loadImage(ImageView view, String url, int placeholder, boolean centerCrop) {
        ArtworkLoader.load(view, url, placeholder, centerCrop);
    }

    /**
     * In the background: downloads the picture at the url into the app's pictures folder and makes
     * it the artwork of the album of that name.
     */
    public static void saveAlbumImage(AlbumData albumData, String url) {
        BackgroundExecutor.execute(() -> {
            try {
                Application application = AppHolder.getInstance().getApplication();
                File file = Glide.with(application).downloadOnly().load(url).submit().get();
                String path = MusicListUtil.saveAlbumImage(application, file, url.endsWith("gif"));
                MusicSet album = MusicManager.getInstance().findMusicSet(-5, albumData.album);
                if (path != null && album != null) {
                    MusicManager.getInstance().updateMusicSetArtwork(album, path, false);
                    AudioController.getInstance().refreshArtwork();
                }
            } catch (Exception e) {
                LogUtil.error("ImageLoader", e);
            }
        });
    }

    /**
     * The picture at the url, decoded. Blocks, so it must not run on the main thread; null when
     * the picture can't be had.
     */
    public static Bitmap getBitmap(String url) {
        try {
            return Glide.with(AppHolder.getInstance().getApplication()).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            LogUtil.error("ImageLoader", e);
            return null;
        }
    }
}
