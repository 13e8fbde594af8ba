/*
 * Loads artwork into image views and bitmap targets through Glide. toArtwork wraps a song or set
 * in an Artwork whose string key names its cache entry. register prepends a loader for that type
 * once, so Glide hands each Artwork to ArtworkFetcher, which opens the chosen file or an embedded
 * picture off the main thread. Every load calls register before it builds its request, so the
 * loader is in place on the first call. loadBackground adds a downscaling transformation that
 * blurs the picture.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.artwork.ImageOptions;
import app.data.MusicManager;

/**
 * Loads artwork into image views with Glide. A song shows the artwork the user chose for it, else
 * the picture embedded in its audio file; a set shows its chosen artwork, else the embedded
 * picture of its first song that has one; any other model (a path, a URL) is loaded as it is.
 * Without artwork the placeholder stays. The placeholder is a drawable resource; a value that is
 * not a resource id stands for the default placeholder of the model's kind (ImageOptions).
 */
public class ArtworkLoader {

    /**
     * Set by register under the class lock, so the loader is prepended to Glide's registry at most
     * once per process.
     */
    private static boolean registered;

    public static void load(ImageView view, Object model, int placeholder) {
        load(view, model, placeholder, false, 0);
    }

    public static void load(ImageView view, Object model, int placeholder, int radius) {
        load(view, model, placeholder, false, radius);
    }

    public static void load(ImageView view, Object model, int placeholder, boolean centerCrop) {
        load(view, model, placeholder, centerCrop, 0);
    }

    /**
     * centerCrop crops the picture to fill the view; a radius above 0 rounds its corners (pixels).
     */
    public static void load(ImageView view, Object model, int placeholder, boolean centerCrop, int radius) {
        // CenterCrop is added before RoundedCorners, so the corners are rounded on the cropped
        // picture and not on the uncropped one.
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        if (centerCrop) {
            transformations.add(new CenterCrop());
        }
        if (radius > 0) {
            transformations.add(new RoundedCorners(radius));
        }
        RequestOptions options = placeholderOptions(model, placeholder);
        // With an empty list no transform is set, so Glide keeps its usual handling for the view.
        if (!transformations.isEmpty()) {
            options = options.transform(transformations.toArray(new Transformation[0]));
        }
        request(view, model).apply(options).into(view);
    }

    /**
     * The artwork blurred, as the backdrop of a header.
     */
    public static void loadBackground(ImageView view, Object model, int placeholder) {
        request(view, model).apply(placeholderOptions(model, placeholder).transform(new BlurTransformation())).into(view);
    }

    static int getPlaceholder(Object model, int placeholder) {
        // Android resource ids carry a package byte in their top 8 bits, so a nonzero top byte
        // marks a real id. A value such as 0 has a zero top byte and falls through to the default.
        if ((placeholder >>> 24) != 0) {
            return placeholder;
        }
        // A set passes its id, and any other model passes -1.
        return ImageOptions.create(model instanceof MusicSet ? ((MusicSet) model).getId() : -1, false);
    }

    private static RequestOptions placeholderOptions(Object model, int placeholder) {
        int res = getPlaceholder(model, placeholder);
        // The same drawable serves while loading, when the load fails (as when no artwork is
        // found) and when the model is null.
        return new RequestOptions().placeholder(res).error(res).fallback(res);
    }

    private static RequestBuilder<Drawable> request(ImageView view, Object model) {
        // Registering here, before Glide.with, ensures the Artwork loader exists before the
        // request is resolved.
        register(view.getContext());
        return Glide.with(view).load(toArtwork(model));
    }

    static Object toArtwork(Object model) {
        if (model instanceof Music) {
            Music music = (Music) model;
            // The key holds the song's path and chosen artwork path, so picking other artwork
            // gives a new cache entry rather than the old cached picture.
            model = new Artwork("music:" + music.getPath() + ":" + music.getArtworkPath(), music.getArtworkPath(), music, null);
        } else if (model instanceof MusicSet) {
            MusicSet set = (MusicSet) model;
            // For a set, the id, name and chosen artwork path make the key, so a rename or new
            // artwork also misses the old cache entry.
            model = new Artwork("set:" + set.getId() + ":" + set.getName() + ":" + set.getArtworkPath(), set.getArtworkPath(), null, set);
        }
        return model;
    }

    /**
     * The artwork as a square bitmap of size pixels, handed to the target (a shortcut's icon);
     * without artwork the target's onLoadFailed runs.
     */
    public static void load(Context context, Target<Bitmap> target, Object model, int size) {
        register(context);
        // override(size) with one value asks for a size-by-size bitmap, and centerCrop fills that
        // square.
        Glide.with(context).asBitmap().load(toArtwork(model)).override(size).centerCrop().into(target);
    }

    static synchronized void register(Context context) {
        if (!registered) {
            registered = true;
            // prepend puts this factory ahead of any loader already registered for Artwork to
            // InputStream, so Glide tries it first.
            Glide.get(context).getRegistry().prepend(Artwork.class, InputStream.class, new ArtworkLoaderFactory());
        }
    }

    /**
     * The artwork of a song or a set: the chosen artwork file, else an embedded picture.
     */
    static class Artwork {
        final String key;
        final String artworkPath;
        final Music music;
        final MusicSet set;

        Artwork(String key, String artworkPath, Music music, MusicSet set) {
            this.key = key;
            this.artworkPath = artworkPath;
            this.music = music;
            this.set = set;
        }

        /**
         * Runs off the main thread. Null when there is no artwork.
         */
        InputStream open() throws IOException {
            // A chosen artwork file that still exists wins over any embedded picture. A path to a
            // missing file falls through to the audio files.
            if (artworkPath != null && new File(artworkPath).isFile()) {
                return new FileInputStream(artworkPath);
            }
            List<Music> musics = new ArrayList<>();
            if (music != null) {
                musics.add(music);
            } else if (set != null) {
                // A set's songs are tried in the order getMusicList returns them. If the list is
                // empty, the loop is skipped and open returns null.
                musics.addAll(MusicManager.getInstance().getMusicList(set));
            }
            for (Music item : musics) {
                byte[] picture = getEmbeddedPicture(item.getPath());
                if (picture != null) {
                    return new ByteArrayInputStream(picture);
                }
            }
            return null;
        }

        private static byte[] getEmbeddedPicture(String path) {
            if (path == null || !new File(path).isFile()) {
                return null;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // setDataSource and getEmbeddedPicture can throw RuntimeException on an unreadable
                // or unsupported file. That is treated like a song without a picture, so the next
                // song is tried.
                retriever.setDataSource(path);
                return retriever.getEmbeddedPicture();
            } catch (RuntimeException e) {
                return null;
            } finally {
                // release runs on every path so the retriever's native resources are freed. Its
                // own exceptions are swallowed so they cannot hide the result.
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }
    }

    private static class ArtworkLoaderFactory implements ModelLoaderFactory<Artwork, InputStream> {
        @Override
        public ModelLoader<Artwork, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ModelLoader<Artwork, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(Artwork model, int width, int height, Options options) {
                    // The Artwork key is the cache key, so two requests for the same song and
                    // artwork path share one cached result.
                    return new LoadData<>(new ObjectKey(model.key), new ArtworkFetcher(model));
                }

                @Override
                public boolean handles(Artwork model) {
                    return true;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    private static class ArtworkFetcher implements DataFetcher<InputStream> {
        private final Artwork artwork;
        /**
         * Kept so cleanup can close the stream Glide was handed once decoding ends.
         */
        private InputStream stream;

        ArtworkFetcher(Artwork artwork) {
            this.artwork = artwork;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                stream = artwork.open();
                if (stream == null) {
                    // A null stream becomes a load failure, so the request shows its error
                    // drawable instead of decoding nothing.
                    callback.onLoadFailed(new FileNotFoundException("no artwork: " + artwork.key));
                } else {
                    callback.onDataReady(stream);
                }
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from the device, which it weighs when deciding what
            // to write to its disk cache.
            return DataSource.LOCAL;
        }
    }

    /**
     * Shrinks the picture to a sixteenth; the view scales it back up smoothly, which blurs it.
     */
    private static class BlurTransformation extends BitmapTransformation {
        private static final byte[] ID = "app.image.ArtworkLoader.Blur".getBytes(StandardCharsets.UTF_8);

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Math.max keeps each side at least 1 pixel, since a side under 16 pixels would divide
            // to 0. For example, 500 by 300 becomes 31 by 18, and 10 by 10 becomes 1 by 1.
            int width = Math.max(1, toTransform.getWidth() / 16);
            int height = Math.max(1, toTransform.getHeight() / 16);
            // Passing true for the filter flag gives a smoothed downscale, which adds to the blur
            // once the view stretches it.
            return Bitmap.createScaledBitmap(toTransform, width, height, true);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The fixed ID keeps disk cache entries of blurred results apart from unblurred ones.
            messageDigest.update(ID);
        }

        @Override
        public boolean equals(Object o) {
            // Glide compares transformations through equals and hashCode when building memory
            // cache keys. Since every instance blurs alike, any two compare equal.
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return BlurTransformation.class.hashCode();
        }
    }
}
