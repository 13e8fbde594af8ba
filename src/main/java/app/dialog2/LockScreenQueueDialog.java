/*
 * Shows the playback queue in a full-screen dialog with a cover image, a position counter and a
 * vertical list. onCreateView builds the views and a QueueAdapter. onViewCreated then registers
 * the dialog with AudioController, fills the list through onReady, applies the current track and
 * scrolls to it. onDestroyView unregisters the dialog. Of the listener callbacks, only
 * onCurrentMusicChanged does anything: it refreshes the counter, the adapter's highlighted track
 * and the cover. Taps on list rows go back to AudioController through onItemClick.
 */
package app.dialog2;

import app.util.DensityUtil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.MusicViewListener;
import adapter.QueueAdapter;
import artwork.ArtworkUtils;
import app.common.ScaleBounceAnimator;
import app.image.ArtworkLoader;
import app.image.ImageViewUtils;
import listener.ItemClickListener;
import app.musicutil.AudioController;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import app.base.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.List;

import app.theme.ColorTheme;

/**
 * 锁屏播放队列
 */
public class LockScreenQueueDialog extends BaseDialog<BaseActivity>
        implements ItemClickListener<Music>, MusicViewListener {
    /**
     * These view fields stay null until onCreateView runs; updateCount and onCurrentMusicChanged
     * use them, so they must not be called before the view exists.
     */
    private ImageView coverImage;
    private TextView countText;
    private RecyclerView queueList;
    /**
     * The layout manager is kept as a field so onViewCreated can scroll it to the current track.
     */
    private LinearLayoutManager layoutManager;
    private QueueAdapter adapter;

    public static LockScreenQueueDialog newInstance() {
        return new LockScreenQueueDialog();
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Landscape uses 72% of the screen height, and portrait uses 60% of the screen width; for
        // example, a 1080 px wide portrait screen gives 648.0, which the cast truncates to 648.
        return (int) (ScreenUtils.isLandscape(configuration) ? ScreenUtils.getScreenHeight(activity) * 0.72f : ScreenUtils.getScreenWidth(activity) * 0.6f);
    }

    @Override
    protected boolean isFullScreenDialog() {
        return true;
    }

    @Override
    protected Drawable getDialogBackground() {
        return new ColorDrawable(Color.GRAY);
    }

    @Override
    public Dialog onCreateDialog(Bundle outInstance) {
        Dialog dialog = super.onCreateDialog(outInstance);
        Window win = dialog.getWindow();
        // requestFeature must run before the window gets its content, so it is done right after
        // the base dialog is created.
        win.requestFeature(Window.FEATURE_NO_TITLE);

        // 隐藏虚拟按键, 并且全屏
        View v = win.getDecorView();
        // The new flags are OR-ed onto the decor view's current flags so that flags already set
        // are kept.
        int options = v.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int androidVersion = Build.VERSION.SDK_INT;
        // IMMERSIVE keeps the navigation bar hidden while the user interacts with the dialog,
        // instead of the bar returning on the first touch.
        v.setSystemUiVisibility(options | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // 刘海屏全屏显示: layoutInDisplayCutoutMode = SHORT_EDGES
        if (androidVersion >= 28) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.layoutInDisplayCutoutMode = 1;
            win.setAttributes(lp);
        }

        return dialog;
    }

    @Override
    public void onReady() {
        List<Music> list = AudioController.getInstance().getMusicList(false);
        adapter.setMusicList(list);
        // The counter is refreshed after the list is loaded, so it reflects the queue that was
        // just read.
        updateCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
        // The back button only dismisses the dialog.
        contentView.findViewById(R.id.dialog_back).setOnClickListener(this::onBackClick);

        ImageViewUtils.loadBackground(contentView.findViewById(R.id.dialog_background));
        coverImage = contentView.findViewById(R.id.dialog_image);

        countText = contentView.findViewById(R.id.dialog_count);
        queueList = contentView.findViewById(R.id.dialog_recycler);

        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        queueList.setLayoutManager(layoutManager);

        adapter = new QueueAdapter(activity, inflater);
        queueList.setAdapter(adapter);
        // Row clicks, including taps on the remove and favorite buttons inside a row, arrive in
        // onItemClick.
        adapter.setOnItemClickListener(this);

        return contentView;
    }

    private void onBackClick(View view) {
        dismiss();
    }

    @Override
    public void applyTheme(ColorTheme theme) {

    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the views are torn down, so later callbacks cannot reach
        // the cleared views.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens here, after onCreateView, because the callbacks need the adapter
        // and text view.
        AudioController.getInstance().addListener(this);
        onReady();
        // The current track is applied directly so the cover and highlight show at once, without
        // waiting for a change callback.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());

        int currIndex = AudioController.getInstance().getCurrentIndex();
        // The bounds check skips scrolling when the index is negative or past the list; for
        // example, an empty queue has 0 items, so nothing scrolls.
        if (currIndex >= 0 && currIndex < adapter.getItemCount()) {
            layoutManager.scrollToPosition(currIndex);
        }
    }

    /**
     * Play state, playlist and item changes do not update this dialog.
     */
    @Override
    public void onPlayStateChanged(boolean enable) {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onItemChanged(Object music) {
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        updateCount();

        adapter.setCurrentMusic(music);
        // The cover is loaded only while the screen can still show it.
        if (!ArtworkUtils.shouldSkipArtwork(activity)) {
            ArtworkLoader.load(coverImage, music, R.drawable.default_pic_v, true);
        }
    }

    @Override
    public void onItemClick(Music music, View view, int position) {
        // The view id picks the action. The remove button drops the row at position. The favorite
        // button toggles the track and bounces the icon only when toggleFavorite returns true. Any
        // other view passes position to setMusicListAt with a null list.
        if (view.getId() == R.id.music_item_remove) {
            AudioController.getInstance().removeMusicAt(position);
        } else if (view.getId() == R.id.music_item_favorite) {
            if (AudioController.getInstance().toggleFavorite(music)) {
                ScaleBounceAnimator.getInstance().play(view);
            }
        } else {
            AudioController.getInstance().setMusicListAt(null, position);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateCount() {
        // The index is 0-based but is shown 1-based. For example, index 2 of 5 shows "(3/5)". When
        // the count is 0, the raw index is shown unchanged.
        int index = AudioController.getInstance().getCurrentIndex();
        int count = AudioController.getInstance().getQueueSize();
        if (count > 0) {
            index += 1;
        }

        countText.setText("(" + index + "/" + count + ")");
    }

    @Override
    public void onProgressChanged(int progress) {

    }
}
