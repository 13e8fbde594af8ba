/*
 * Shows one album image full screen with save and cancel buttons, entered through a shared-element
 * transition from the tapped view. initView reads the URL and treats it as a GIF when it ends in
 * "gif". loadImage loads it with Glide while the enter transition is postponed, and onImageLoaded
 * resumes the transition and records the outcome in saveState. onClick uses saveState as a small
 * state machine: clicks are ignored while loading or saving, a failed load shows a toast, and a
 * loaded image is fetched through Glide's download-only request and written out by saveImage on an
 * IO thread. Background taps, cancel and Back hide the controls and finish with a slide-out
 * animation.
 */
package com.prisario.music.activity;

import app.util.AppHolder;
import app.util.DensityUtil;
import common.GlideErrorUtils;
import app.util.LogUtil;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import app.thread.ThreadPools;

import java.io.File;
import java.util.Arrays;

import app.musicutil.MusicListUtil;

import app.toast.DefaultToastLocation;
import app.toast.ToastBuilder;
import app.toast.ToastHelper;
import app.toast.ToastTextStyle;

import app.image.ImageViewUtils;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ActivityAlbumSave";
    private static final String IMAGE_URL = "KEY_IMAGE_URL";
    /**
     * States of saveState: LOAD_WAIT while loading, LOAD_FAIL or LOAD_SUCCESS after it, PROCESS
     * while a save runs; they are only compared with ==.
     */
    private static final int LOAD_WAIT = 0;
    private static final int LOAD_SUCCESS = 2;
    private static final int LOAD_FAIL = 1;
    private static final int PROCESS = 3;
    private String imageUrl;
    private boolean isGif;
    private int saveState;
    private ProgressBar progressBar;
    private ImageView imageView;
    private View saveButton;
    private View cancelButton;

    /**
     * Runs on an IO executor thread, because submit().get() blocks until the download finishes and
     * must not run on the main thread.
     */
    private void saveImage() {
        if (isDestroyed()) {
            return;
        }
        // A failed download leaves file null, which skips saving and reports the load-failed
        // message.
        File file = null;
        try {
            file = Glide.with(this).downloadOnly().load(imageUrl).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Application application = AppHolder.getInstance().getApplication();
        String path = file != null ? MusicListUtil.saveAlbumImage(application, file, isGif) : null;
        String content;
        if (path != null) {
            content = getString(R.string.saved_to) + " " + path;
        } else {
            content = getString(R.string.album_load_failed);
        }
        ToastHelper.show(new ToastBuilder(this).setText(content).setStyle(new ToastTextStyle().setBackgroundColor(0xFF262626)
                .setPaddingHorizontal(DensityUtil.dp2px(this, 24))
                .setPaddingVertical(DensityUtil.dp2px(this, 6))).setLocation(new DefaultToastLocation().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setVerticalOffset(DensityUtil.dp2px(this, 92))));
        // Returns to LOAD_SUCCESS whether or not the save worked, so the image can be saved again.
        saveState = LOAD_SUCCESS;
    }

    private void onImageLoaded(boolean success) {
        // Resumes the transition postponed in loadImage on failure as well as success, so the
        // screen enters either way.
        supportStartPostponedEnterTransition();
        ViewUtils.setHidden(progressBar, true);
        saveState = success ? LOAD_SUCCESS : LOAD_FAIL;
        // Re-enabled on failure too; onClick then answers with the failure toast.
        saveButton.setEnabled(true);
    }

    public static void start(Activity activity, View view, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        intent.putExtra(IMAGE_URL, ImageViewUtils.getAlbumUrl(music));
        // The scene name equals TAG, which initView also passes with the image view.
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "ActivityAlbumSave").toBundle());
    }

    private void loadImage() {
        // Postponed until a load callback fires, so the shared image does not animate into an
        // empty view.
        supportPostponeEnterTransition();
        saveButton.setEnabled(false);
        saveState = LOAD_WAIT;
        ViewUtils.setHidden(progressBar, false);
        RequestBuilder builder;
        RequestListener listener;
        // GIFs go through asGif so they stay animated; other images use dontAnimate to skip
        // Glide's transition animation.
        if (isGif) {
            builder = Glide.with(this).asGif()
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            listener = new RequestListener<GifDrawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    onImageLoaded(false);
                    // Returning false lets Glide still show the error drawable in the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    onImageLoaded(true);
                    // Returning false lets Glide put the loaded resource into the view as usual.
                    return false;
                }
            };
        } else {
            builder = Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate();
            listener = new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (LogUtil.DEBUG) {
                        Log.e(TAG, "onLoadFailed :" + GlideErrorUtils.describe(e));
                    }
                    onImageLoaded(false);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    onImageLoaded(true);
                    return false;
                }
            };
        }
        builder.listener(listener).into(imageView);
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra(IMAGE_URL);
        // Only the suffix is checked; a null URL counts as not a GIF.
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (LogUtil.DEBUG) {
            Log.e(TAG, "initView :" + imageUrl);
        }
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(imageView, TAG);
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // Taps on the background close the screen the same way Back does.
        rootView.setOnClickListener(this::onCloseClick);
        loadImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View target) {
        // Only views tagged as the two buttons get the outlined pill background; other tags fall
        // through to the base theming.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 50f);
            int strokeWidth = DensityUtil.dp2px(this, 1.5f);
            // 波纹
            RippleDrawable buttonDrawable;
            GradientDrawable buttonBgDrawable = new GradientDrawable();
            buttonBgDrawable.setStroke(strokeWidth, Color.WHITE);
            buttonBgDrawable.setCornerRadius(radius);
            buttonBgDrawable.setColor(637534208);
            // The same radius on all eight corner values makes the ripple mask match the pill
            // shape.
            float[] radiusArray = new float[8];
            Arrays.fill(radiusArray, radius);
            RoundRectShape shape = new RoundRectShape(radiusArray, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
            ColorStateList csl = ColorStateList.valueOf(0x1affffff);
            buttonDrawable = new RippleDrawable(csl, buttonBgDrawable, shapeDrawable);
            target.setBackground(buttonDrawable);
            // true tells the caller that this view is already styled.
            return true;
        }
        return super.applyThemeToView(theme, tag, target);
    }

    @Override
    protected void onUpdateTheme() {
        super.onUpdateTheme();
        // Reapplies the current theme so the button backgrounds are rebuilt after a theme change.
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onBackPressed() {
        // The controls are hidden before finishing, and the custom exit animation replaces the
        // default one.
        ViewUtils.setHidden(progressBar, true);
        ViewUtils.setHidden(saveButton, true);
        ViewUtils.setHidden(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.album_save_cancel) {
            onBackPressed();
            return;
        }
        // Save clicks do nothing while loading or while a save is running, so a second save is not
        // started during one.
        if (saveState == LOAD_WAIT) {
            return;
        } else if (saveState == LOAD_FAIL) {
            ToastUtils.show(this, R.string.album_load_failed);
            return;
        } else if (saveState == PROCESS) {
            return;
        }
        // Set before handing off, so further clicks are ignored until saveImage resets the state.
        saveState = PROCESS;
        ThreadPools.getIoExecutor().execute(this::saveImage);
    }

    @Override
    protected boolean isBannerAdEnabled() {
        return false;
    }

}
