/*
 * Lets the user replace or reset the artwork of one song or of a music set, using a web image
 * search, the gallery, the song's album artwork or a reset button. The dialog reads its
 * ArtworkRequest from its arguments. Choices that leave the app park that request in
 * ArgumentCache, and the static handleCropResult picks it up again when gallery, crop or
 * image-path results reach the activity. Every choice ends in applyArtwork. It either updates
 * MusicManager and AudioController directly, on a background thread when called from the main
 * thread, or hands the work to AudioController as an ArtworkLoadTask.
 */
package app.dialog2;

import app.util.FileUtil;
import app.util.LogUtil;
import app.util.ToastUtils;
import app.util.ViewUtils;
import app.util.ArgumentCache;
import app.util.DrawableUtils;
import app.util.ColorUtil;
import app.util.ScreenUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.base.BaseDialog;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.crop.CropUtil;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import app.musicutil.AudioController;
import app.thread.ThreadPools;
import app.theme.ColorTheme;
import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.task.ArtworkLoadTask;
import app.image.ImageViewUtils;

import java.io.File;
import java.util.ArrayList;

public class ManageArtworkDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Artwork target read from the arguments in onCreateContentView; the click and load code casts
     * it to the music or music-set subtype according to isMusicRequest or isMusicSetRequest.
     */
    private ArtworkRequest request;
    /**
     * Stays without a click listener until onLoadResult finds an album artwork path; only then is
     * it made visible and clickable.
     */
    private View albumArtworkButton;
    /**
     * Album artwork path found by the asynchronous load; null until the load returns, or when no
     * path exists.
     */
    private String albumArtworkPath;
    /**
     * Its selected state mirrors the music set's apply-all flag and is toggled from the apply-all
     * row.
     */
    private ImageView applyAllCheckbox;

    /**
     * Stores the request as a parcelable under the same key that onCreateContentView reads back.
     */
    public static ManageArtworkDialog newInstance(ArtworkRequest request) {
        ManageArtworkDialog dialog = new ManageArtworkDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("KEY_ARTWORK_REQUEST", request);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object object, View view) {
        if ("dialogSelectBox".equals(object)) {
            // Builds a selected-state tint from the text color at alpha 128 of 255 and the theme
            // color, then returns true so the base theming is skipped.
            int selectColor = ColorUtils.setAlphaComponent(theme.getTextColor(), 128);
            ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createSelectedStateList(selectColor, theme.getThemeColor()));
            return true;
        } else if ("dialogTitle".equals(object) && view.isClickable()) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
        }
        return super.applyThemeToView(theme, object, view);
    }

    @Override
    protected Object loadData(Object object) {
        // Only music requests start this load, so the cast to MusicArtworkRequest holds; the
        // result is the stored artwork path for the song's album id, or null.
        if (LOAD_ALBUM_ARTWORK.equals(object)) {
            MusicArtworkRequest request = (MusicArtworkRequest) this.request;
            return MusicManager.getInstance().getArtworkPath(-5, request.getMusic().getAlbumId());
        }
        return super.loadData(object);
    }

    @Override
    protected void onLoadResult(Object tag, Object object) {
        super.onLoadResult(tag, object);
        if (LOAD_ALBUM_ARTWORK.equals(tag)) {
            String result = (String) object;
            albumArtworkPath = result;
            // A null path leaves the album-artwork option without a listener, so it can't be
            // tapped when there is no path to apply.
            if (result != null) {
                albumArtworkButton.setVisibility(View.VISIBLE);
                albumArtworkButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The apply-all row toggles in place and returns before dismiss, so the dialog stays open;
        // the flag reaches the request only for music-set requests.
        if (view.getId() == R.id.album_apply_all) {
            boolean selected = !applyAllCheckbox.isSelected();
            applyAllCheckbox.setSelected(selected);
            if (request.isMusicSetRequest()) ((MusicSetArtworkRequest) request).setApplyAll(selected);
            return;
        }
        // Every other choice closes the dialog first and then acts.
        dismiss();
        if (view.getId() == R.id.album_from_reset) {
            // A null path is the reset case and is passed unchanged down to the update code.
            applyArtwork(request, null);
        } else if (view.getId() == R.id.album_from_album_artwork) {
            applyArtwork(request, albumArtworkPath);
        } else {
            // The net and gallery choices leave the dialog, so the request is parked here for
            // handleCropResult to fetch when a result arrives.
            ArgumentCache.put("KEY_ARTWORK_REQUEST", request);
            if (view.getId() == R.id.album_from_net) {
                try {
                    String keyword = request.getSearchKeyword();
                    // Image search for the request's keyword, URL-encoded so spaces and symbols
                    // survive in the query string; if no viewer can start, the error is logged and
                    // a failure toast is shown.
                    String url = String.format("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=%s&tbs=isz:l", Uri.encode(keyword));
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.error("DialogManageArtwork", e);
                    ToastUtils.show(activity, R.string.failed);
                }
            } else if (view.getId() == R.id.album_from_gallery) {
                try {
                    Intent intent2 = new Intent("android.intent.action.PICK", null);
                    intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Started on the activity, not the dialog, so the picked image returns to the
                    // activity with code 10.
                    activity.startActivityForResult(intent2, 10);
                } catch (Exception e3) {
                    LogUtil.error("DialogManageArtwork", e3);
                    ToastUtils.show(activity, R.string.failed);
                }
            }

        }
    }



    // 10: image picked from the gallery, 11: cropped image, 12: image path passed back as "imageUrl"
    public static void handleCropResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Static and given the activity, because the dialog is already dismissed when these
        // results arrive. Code 10 sends the picked image to the cropper, while codes 11 and 12
        // each apply a file path to the cached request; a non-OK result or null data does nothing.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // runOnUiThread runs the crop start at once when already on the UI thread, and
                // otherwise posts it there.
                activity.runOnUiThread(() -> startCrop(activity, data));
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = CropUtil.getOutput(data);
                // No output URI from the cropper means there is nothing to apply.
                if (uri == null) return;
                // The request cached in onClick; if it is gone, applyArtwork returns without doing
                // anything.
                ArtworkRequest artworkRequest = (ArtworkRequest) ArgumentCache.get("KEY_ARTWORK_REQUEST", true);
                applyArtwork(artworkRequest, uri.getPath());
            }
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = data.getStringExtra("imageUrl");
                if (path == null) return;
                ArtworkRequest request = (ArtworkRequest) ArgumentCache.get("KEY_ARTWORK_REQUEST", true);
                applyArtwork(request, path);
            }
        }
    }
    /**
     * Chooses how to apply a path, where null means reset. Requests that canUpdateDirectly are
     * written here, moved to BackgroundExecutor when called on the main thread; all others go to
     * AudioController as an ArtworkLoadTask. A null request, as when the cache is empty, is
     * ignored.
     */
    private static void applyArtwork(ArtworkRequest request, String artworkPath) {
        if (request == null) return;
        if (request.canUpdateDirectly()) {
            if (ThreadPools.isMainThread()) {
                BackgroundExecutor.execute(() -> updateAlbumDataInBackground(request, artworkPath));
            } else {
                updateAlbumData(request, artworkPath);
            }
        } else {
            AudioController.getInstance().dispatchEvent(new ArtworkLoadTask(request, artworkPath));
        }
    }

    /**
     * Opens the cropper on the picked image with a 1:1 aspect and output capped at the screen
     * width on both sides, written to the crop file. For example, a 1080-pixel-wide screen caps
     * the result at 1080 by 1080. The crop result returns with code 11.
     */
    private static void startCrop(Activity activity, Intent intent) {
        int size = ScreenUtils.getScreenWidth(activity);
        CropUtil.CropOptions options = new CropUtil.CropOptions();
        options.setFullScreen(ScreenUtils.isFullScreen(activity));
        CropUtil.of(intent.getData(), Uri.fromFile(ImageViewUtils.getCropFile()))
                .withAspectRatio(1, 1).withMaxResultSize(size, size)
                .withOptions(options)
                .start(activity, 11);
    }

    /**
     * Thin wrapper that BackgroundExecutor runs from applyArtwork.
     */
    private static void updateAlbumDataInBackground(ArtworkRequest request, String artworkPath) {
        updateAlbumData(request, artworkPath);
    }

    /**
     * Writes the new path to MusicManager and refreshes the player's copy. A song updates one
     * music item. A music set updates the set along with its apply-all flag, then either pushes
     * the path to every song in the set or only refreshes artwork.
     */
    private static void updateAlbumData(ArtworkRequest request, String artworkPath) {
        if (LogUtil.DEBUG) Log.e("DialogManageArtwork", "updateAlbumData :" + artworkPath);
        // Read before the update so the replaced file can be checked against current use
        // afterwards.
        String oldPath = request.getOldArtworkPath();
        if (request.isMusicRequest()) {
            Music music = ((MusicArtworkRequest) request).getMusic();
            MusicManager.getInstance().updateMusicArtwork(music, artworkPath);
            AudioController.getInstance().updateMusicArtwork(music.getId(), artworkPath);
        } else if (request.isMusicSetRequest()) {
            MusicSetArtworkRequest request2 = (MusicSetArtworkRequest) request;
            MusicSet ms = request2.getMusicSet();
            MusicManager.getInstance().updateMusicSetArtwork(ms, artworkPath, request2.isApplyAll());
            if (request2.isApplyAll()) {
                // Apply-all fetches the set's songs so the player can update each of them.
                ArrayList<Music> list = MusicManager.getInstance().getMusicList(ms);
                AudioController.getInstance().updateMusicListArtwork(list, artworkPath);
            } else {
                AudioController.getInstance().refreshArtwork();
            }
        }
        // Remove the replaced artwork file once nothing refers to it anymore
        if (oldPath != null && !MusicManager.getInstance().isArtworkUsed(oldPath)) {
            FileUtil.delete(new File(oldPath));
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, before any click or load can use the request.
        if (getArguments() != null) {
            request = getArguments().getParcelable("KEY_ARTWORK_REQUEST");
        }
        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        albumArtworkButton = view.findViewById(R.id.album_from_album_artwork);
        applyAllCheckbox = view.findViewById(R.id.apply_all_checkbox);
        // Only music requests look up album artwork, and they do it asynchronously through
        // loadData.
        if (request.isMusicRequest()) {
            startLoad(LOAD_ALBUM_ARTWORK);
        } else if (request.isMusicSetRequest()) {
            MusicSetArtworkRequest request = (MusicSetArtworkRequest) this.request;
            // The apply-all row is shown only when the set allows it. Its label follows the set
            // id: -5 picks the album text, -4 the artist text and -8 the genre text, and any other
            // id keeps the layout's text.
            if (request.canApplyAll()) {
                View applyAllView = view.findViewById(R.id.album_apply_all);
                applyAllView.setVisibility(View.VISIBLE);
                applyAllView.setOnClickListener(this);
                TextView applyAllTextView = view.findViewById(R.id.album_apply_all_type);
                int bucketType = request.getMusicSet().getId();
                if (bucketType == -5)
                    applyAllTextView.setText(R.string.album_apply_all_album);
                else if (bucketType == -4)
                    applyAllTextView.setText(R.string.album_apply_all_artist);
                else if (bucketType == -8)
                    applyAllTextView.setText(R.string.album_apply_all_genre);
            }
        }
        return view;
    }

    /**
     * Load tag shared by startLoad, loadData and onLoadResult.
     */
    private static final String LOAD_ALBUM_ARTWORK = "LOAD_ALBUM_ARTWORK";
}
