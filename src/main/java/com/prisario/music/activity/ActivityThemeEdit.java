/*
 * Edits a picture theme. It changes the black mask alpha and the sample size, can replace the
 * picture through the system picker and a crop step, and previews the result over live
 * LocalFragment and MainControlFragment content. onInit takes the source theme from ArgumentCache,
 * or the current theme, and all controls write to a type-2 copy, editTheme. Changes to the picture
 * or sample size go through refreshData, then loadData decodes the bitmap and onDataLoaded applies
 * editTheme to the root view. Saving runs initialization and the provider's replaceSkin on a
 * background executor, then posts ThemeChangedEvent and sets the new theme on the UI thread.
 */
package com.prisario.music.activity;

import app.util.ArgumentCache;
import app.common.CommonUtils;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.FileUtil;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import app.constant.BitmapLoader;
import app.constant.ThemeManager;
import app.musicutil.AudioController;

import album.fragment.LocalFragment;
import album.fragment.MainControlFragment;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.crop.CropUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerLocationView;

import app.theme.ColorTheme;

import app.data.BackgroundExecutor;

import event.ThemeChangedEvent;

import app.image.ImageViewUtils;

import java.io.File;

public class ActivityThemeEdit extends BaseActivity implements SeekBar.SeekBarListener, View.OnClickListener {
    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;
    private ScaleRelativeLayout scaleLayout;
    /**
     * Working copy that every control writes to. sourceTheme is the theme that replaceSkin swaps
     * it for on save.
     */
    private PictureColorTheme editTheme;
    private PictureColorTheme sourceTheme;
    private RecyclerLocationView locationView;

    private void cropPicture(Intent intent) {
        // For a 1080x2400 screen the crop uses a 1080:2400 aspect ratio, a result of at most
        // 1080x2400, and a max bitmap size of 2400.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);

        CropUtil.CropOptions options = new CropUtil.CropOptions();
        options.setMaxBitmapSize(screenHeight);

        // The output goes to ImageViewUtils.getCropFile, and request code 2 brings the result back
        // to onActivityResult.
        CropUtil.of(intent.getData(), Uri.fromFile(ImageViewUtils.getCropFile()))
                .withAspectRatio(screenWidth, screenHeight)
                .withMaxResultSize(screenWidth, screenHeight)
                .withOptions(options)
                .start(this, 2);
    }

    private void setPicturePath(String picPath) {
        editTheme.setPath(picPath);
        // A new path needs a fresh decode, so this reloads rather than only reapplying the theme.
        refreshData();
    }

    /**
     * The theme travels through ArgumentCache instead of intent extras. onInit falls back
     * to the current theme when nothing is found.
     */
    public static void startEdit(Context context, PictureColorTheme sourceTheme) {
        Intent intent = new Intent(context, ActivityThemeEdit.class);
        ArgumentCache.put("SourceTheme", sourceTheme);
        context.startActivity(intent);
    }

    private void saveTheme() {
        // The screen is left first, so the background work uses the Application context captured
        // here instead of the activity.
        onBackPressed();
        Application application = getApplication();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                editTheme.initAsync(application);
                ThemeManager.getInstance().getThemeProvider().replaceSkin(sourceTheme, editTheme);
                // The old picture file is deleted only when the source was a local picture and the
                // path changed, so a file still in use is kept.
                if (sourceTheme.getType() == PictureColorTheme.TYPE_LOCAL
                        && !CommonUtils.isEqual(sourceTheme.getPicturePath(), editTheme.getPicturePath())) {
                    FileUtil.delete(new File(sourceTheme.getPicturePath()));
                }
                // The event dispatch and setTheme are posted back to the UI thread.
                runOnUiThread(this::notifyThemeChanged);
            }

            private void notifyThemeChanged() {
                AudioController.getInstance().dispatchEvent(new ThemeChangedEvent());
                ThemeManager.getInstance().setTheme(editTheme);
            }
        });
    }

    @Override
    protected Bitmap loadData(Object data) {
        // Path and sample size are read from editTheme at load time, so the latest values are
        // used.
        return BitmapLoader.loadBitmap(editTheme.getPicturePath(), editTheme.getSampleSize());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == alphaSeekBar) {
            // Progress 0 to 255 becomes the mask alpha over black. For example, 51 gives
            // 0x33000000. Only the theme is reapplied; no bitmap reload is needed.
            editTheme.setMaskColor(Color.argb(progress, 0, 0, 0));
            applyTheme(editTheme);
        } else if (seekBar == blurSeekBar) {
            // A new sample size changes the decoded bitmap, so it is reloaded.
            editTheme.setSampleSize(progress);
            refreshData();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        scaleLayout = rootView.findViewById(R.id.scale_relative_layout);
        scaleLayout.setInterceptTouchEvent(true);

        // commitAllowingStateLoss does not throw if state was already saved, at the price of
        // possibly losing the transaction.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, LocalFragment.newInstance(),
                        LocalFragment.class.getSimpleName())
                .replace(R.id.main_bottom_control_container, MainControlFragment.newInstance(),
                        MainControlFragment.class.getSimpleName())
                .commitAllowingStateLoss();
        alphaSeekBar = rootView.findViewById(R.id.image_edit_alpha);
        blurSeekBar = rootView.findViewById(R.id.image_edit_blur);
        alphaSeekBar.setMax(255);
        // A mask of 0x33000000 has alpha 51, giving 51/255 = 0.2, and 0.2 * 255 restores progress
        // 51.
        float alpha = Color.alpha(editTheme.getMaskColor()) / (float) alphaSeekBar.getMax();
        alphaSeekBar.setProgressInner((int) (alpha * alphaSeekBar.getMax()));
        blurSeekBar.setMax(50);
        // A sample size of 10 gives 10/50 = 0.2, which maps back to progress 10 on the 50-step
        // bar.
        alpha = editTheme.getSampleSize() / (float) blurSeekBar.getMax();
        blurSeekBar.setProgressInner((int) (alpha * blurSeekBar.getMax()));
        rootView.findViewById(R.id.image_edit_change_picture).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_close).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_save).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_restore).setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        // The layout follows the orientation at creation time.
        return isLandscape ? R.layout.activity_theme_edit_land : R.layout.activity_theme_edit;
    }

    @Override
    protected boolean onInit(Bundle savedInstanceState) {
        sourceTheme = (PictureColorTheme) ArgumentCache.get("SourceTheme", true);
        if (sourceTheme == null) {
            // Falls back to the active theme, cast to PictureColorTheme, when the cache has
            // nothing.
            sourceTheme = (PictureColorTheme) ThemeManager.getInstance().getTheme();
        }
        editTheme = (PictureColorTheme) sourceTheme.copyAsType(2, false);
        // editTheme shares the source bitmap, so it has one before the first load finishes.
        editTheme.setBitmap(sourceTheme.getBitmap());
        return super.onInit(savedInstanceState);
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        // Views are styled by tag. Tags not handled here are passed to super.
        if ("imageThemeColor".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
            }
            return true;
        } else if ("activityBackgroundColor".equals(tag)) {
            // The background uses the theme's icon drawable, not a color.
            view.setBackground(theme.getIconDrawable());
            return true;
        } else if ("seekBar".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 8.0F);
            // Uses a translucent white track, a progress fill in the theme color, and 8dp rounded
            // corners.
            Drawable progressDrawable = DrawableUtils.createProgressDrawable(0x1affffff, theme.getThemeColor(), radius);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(progressDrawable);
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("colorSelectView".equals(tag)) {
            ((ColorSelectView) view).setColor(theme.getThemeColor());
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        // Themes rootView through ThemeManager, passing this activity along with it.
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        Bitmap bitmap = (Bitmap) result;
        // A failed decode keeps the previous bitmap, but the theme is still reapplied so mask
        // changes show.
        if (bitmap != null) {
            editTheme.setBitmap(bitmap);
        }
        applyTheme(editTheme);
    }

    @Override
    public void refreshData() {
        // The Bundle is only a trigger. loadData reads the path and sample size from editTheme.
        requestLoad(new Bundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 is the image picker, whose result goes on to cropping. Request 2 is the crop,
        // whose output path becomes the picture.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                runOnUiThread(() -> cropPicture(intent));
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Uri uri = CropUtil.getOutput(intent);
                String path = null;
                if (uri != null) {
                    path = uri.getPath();
                }
                // A missing output URI or path leaves the picture unchanged.
                if (path != null) {
                    setPicturePath(path);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.image_edit_change_picture == view.getId()) {
            // If no app can handle the pick intent, startActivityForResult throws and a failure
            // toast is shown.
            try {
                final Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(i, 1);
            } catch (Exception e) {
                ToastUtils.show(ActivityThemeEdit.this, R.string.failed);
            }

        } else if (R.id.crop_image_close == view.getId()) {
            // Closes without saving, and editTheme is dropped.
            finish();
        } else if (R.id.crop_image_save == view.getId()) {
            saveTheme();
        } else if (R.id.crop_image_restore == view.getId()) {
            // Restores the defaults of sample size 0 and a mask of alpha 51, then syncs both bars
            // and reloads the bitmap.
            editTheme.setSampleSize(0);
            editTheme.setMaskColor(0x33000000);
            float alpha = Color.alpha(editTheme.getMaskColor()) / (float) alphaSeekBar.getMax();
            alphaSeekBar.setProgressInner((int) (alpha * alphaSeekBar.getMax()));
            alpha = editTheme.getSampleSize() / (float) blurSeekBar.getMax();
            blurSeekBar.setProgress((int) (alpha * blurSeekBar.getMax()));
            refreshData();
        }
    }
}
