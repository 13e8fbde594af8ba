/*
 * Previews colour and picture themes in a looping pager and lets the user apply or download the
 * one shown. start passes the list and the starting theme through ArgumentCache; initView builds
 * the pager, and a queued task selects the start page. Each selection updates currentTheme, the
 * background image and the bottom ViewFlipper. It also previews the theme on this screen through
 * the applyTheme(ColorTheme) override. Applying runs initAsync on a background executor, then sets
 * the global theme on the UI thread and closes; network themes are downloaded first, with
 * downloadListener tracking progress.
 */
package com.prisario.music.activity;

import app.util.ArgumentCache;
import app.util.AppHolder;
import app.common.CommonUtils;
import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ListUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ThemePagerAdapter;
import common.PromptUtils;
import app.thread.ThreadPools;
import app.transform.ScaleTransformer;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.SkinImageView;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.NoScrollLoopViewPager;
import com.prisario.music.view.ThemeViewPagerContainer;
import com.prisario.music.view.viewpager.LoopViewPager;

import app.theme.ColorTheme;
import app.skin.SkinColorHelper;
import app.constant.ThemeManager;

import download.DownloadListener;
import download.DownloadObserverHub;

import download.ThemeDownloader;

import task.queue.TaskQueue;

import app.image.ArtworkLoader;

import app.image.ImageViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择主题颜色
 */
public class ActivityThemeSelect extends BaseActivity implements LoopViewPager.LoopPageChangeListener, View.OnClickListener {
    private NoScrollLoopViewPager viewPager;
    private ThemePagerAdapter themePagerAdapter;
    private ScaleTransformer pageTransformer;

    private SkinImageView skinImage;
    /**
     * Child 0 is the apply button, child 1 the "using now" label and child 2 the download panel.
     */
    private ViewFlipper viewFlipper;
    private TextView useThemeButton;
    private TextView downloadTextView;
    private ProgressBar progressBar;
    private TextView usingNowText;
    /**
     * Theme on the selected page, starting as initialTheme; the buttons, the downloads and the
     * applyTheme(ColorTheme) override all act on it.
     */
    private DefaultColorTheme currentTheme;

    private List<DefaultColorTheme> themes = new ArrayList<>();
    /**
     * Kept so onSaveInstanceState can put it back into ArgumentCache.
     */
    private DefaultColorTheme initialTheme;

    /**
     * Reached only from prepareTheme on the UI thread. It refreshes the holder colours when the
     * adapter holds a skin theme, makes the theme global through ThemeManager, then closes the
     * screen.
     */
    private void applyTheme(DefaultColorTheme theme) {
        if (SkinColorHelper.hasSkinTheme(themePagerAdapter.getThemes())) {
            themePagerAdapter.refreshHolderColors();
        }
        ThemeManager.getInstance().setTheme(theme);
        finish();
    }

    /**
     * Runs on the single-thread executor that onClick uses, keeping initAsync off the main thread.
     * A true result posts applyTheme to the UI thread; a false one shows the failure toast and
     * leaves the screen open.
     */
    private void prepareTheme(DefaultColorTheme theme) {
        if (theme.initAsync(AppHolder.getInstance().getContext())) {
            runOnUiThread(() -> applyTheme(theme));
        } else {
            ToastUtils.show(this, R.string.failed);
        }
    }

    /**
     * Both arguments go through ArgumentCache under the keys initView reads back, not through
     * Intent extras.
     */
    public static void start(Activity activity, List<DefaultColorTheme> useThemes, DefaultColorTheme defaultSelectedTheme) {
        Intent intent = new Intent(activity, ActivityThemeSelect.class);
        ArgumentCache.put("theme_list", useThemes);
        ArgumentCache.put("select_color_theme", defaultSelectedTheme);
        activity.startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * createBackground(0) may return a Drawable, an Integer used as a resource id, or another
     * object. That object's toString is loaded as an image path, with default_pic_v as the
     * placeholder.
     */
    @Override
    public void onPageSelected(int position, boolean loop) {
        List<DefaultColorTheme> themes = themePagerAdapter.getThemes();
        if (ListUtils.isOutOfRange(themes, position)) {
            return;
        }
        currentTheme = themes.get(position);
        refreshStatus(currentTheme);
        Object picture = currentTheme.createBackground(0);
        if (picture instanceof Drawable) {
            ImageViewUtils.setDrawable(skinImage, (Drawable) picture);
        } else if (picture instanceof Integer) {
            ImageViewUtils.setResource(skinImage, (Integer) picture);
        } else {
            ArtworkLoader.load(skinImage, picture.toString(), R.drawable.default_pic_v);
        }
        // Previews the selected page's theme on this screen; see applyTheme.
        applyTheme((ColorTheme) currentTheme);
    }

    /**
     * Color.WHITE & 0x1AFFFFFF keeps the RGB bits and drops alpha from 0xFF to 0x1A, giving white
     * at about 10% opacity. Corners are 24dp, and the text switches between white and the theme
     * colour.
     */
    private void styleButton(ColorTheme theme, TextView textView) {
        int radius = DensityUtil.dp2px(this, 24);
        ViewUtils.setBackground(textView, DrawableUtils.createRoundSelector(theme.getThemeColor(), Color.WHITE & 0x1AFFFFFF, radius));
        textView.setTextColor(ColorUtil.createSelectedStateList(Color.WHITE, theme.getThemeColor()));
    }

    /**
     * The local currentTheme is the globally active theme, not the field. A theme equal to the
     * active one, when that one is not a night theme, shows "using now". A network theme whose
     * ThemeDownloader status is not 3 shows the download panel reset to 0, styled before the early
     * return. Any other theme shows the apply button.
     */
    private void refreshStatus(DefaultColorTheme theme) {
        TextView applyView;
        ColorTheme currentTheme = ThemeManager.getInstance().getTheme();
        if (!currentTheme.isNightTheme() && CommonUtils.isEqual(theme, currentTheme)) {
            viewFlipper.setDisplayedChild(1);
            applyView = usingNowText;
        } else {
            if (theme.getType() == PictureColorTheme.TYPE_NETWORK && ThemeDownloader.getStatus(theme.getPicturePath()) != 3) {
                downloadTextView.setText(R.string.download);
                styleButton(theme, downloadTextView);
                progressBar.setProgress(0);
                viewFlipper.setDisplayedChild(2);
                return;
            } else {
                viewFlipper.setDisplayedChild(0);
                applyView = useThemeButton;
            }
        }
        styleButton(theme, applyView);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        themes = (List<DefaultColorTheme>) ArgumentCache.get("theme_list", true);
        if (themes == null || themes.isEmpty()) {
            finish();
            return;
        }
        ColorTheme currentTheme = ThemeManager.getInstance().getTheme();
        // Copies the active theme's theme colour onto its equal entry, so the preview matches what
        // is applied.
        for (DefaultColorTheme colorTheme : themes) {
            if (currentTheme != null && currentTheme.equals(colorTheme)) {
                colorTheme.setThemeColor(currentTheme.getThemeColor());
            }
        }

        initialTheme = (DefaultColorTheme) ArgumentCache.get("select_color_theme", true);
        this.currentTheme = initialTheme;
        // indexOf gives -1 when initialTheme is null or not in the list; the queued task clamps
        // that to page 0 with Math.max.
        int selectIndex = themes.indexOf(initialTheme);

        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(R.string.theme);

        viewFlipper = findViewById(R.id.view_flipper);
        useThemeButton = findViewById(R.id.use_theme);
        useThemeButton.setOnClickListener(this);
        downloadTextView = findViewById(R.id.download_text_view);
        downloadTextView.setOnClickListener(this);
        progressBar = findViewById(R.id.download_progress_bar);
        progressBar.setMax(100);
        usingNowText = findViewById(R.id.using_now);
        skinImage = findViewById(R.id.skin_image);

        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.setScrollDirectionRatio(0.5f);
        viewPager.setOffscreenPageLimit(2);
        pageTransformer = new ScaleTransformer();
        viewPager.setPageTransformer(false, pageTransformer);
        // The body reads themePagerAdapter, which is assigned below, so it relies on the queue
        // running it after initView has set the adapter. It calls onPageSelected itself so the
        // start page is previewed and styled.
        addTask(new TaskQueue.Task("updateSelectedIndex") {
            @Override
            public void run() {
                viewPager.setCurrentItem(Math.max(selectIndex, 0), false);
                onPageSelected(Math.max(selectIndex, 0), false);
                themePagerAdapter.applyToHolders(pageTransformer);
            }
        }, true);

        themePagerAdapter = new ThemePagerAdapter(this);
        themePagerAdapter.setThemes(themes);
        viewPager.setAdapter(themePagerAdapter);

        viewPager.addOnPageChangeListener(this);

        ThemeViewPagerContainer viewPagerContainer = findViewById(R.id.viewpager_parent);
        viewPagerContainer.setTouchProxyView(viewPager);

        // A PictureColorTheme's background is cast to a String path, and any other theme's
        // background to a Drawable. The queued task's onPageSelected call later sets the image
        // again for the selected page.
        if (initialTheme != null) {
            if (initialTheme instanceof PictureColorTheme) {
                ArtworkLoader.load(skinImage, (String) initialTheme.createBackground(0), R.drawable.default_pic_v);
            } else {
                Drawable bg = (Drawable) initialTheme.createBackground(0);
                skinImage.setImageDrawable(bg);
            }
        }
        // Removed again in onDestroy.
        DownloadObserverHub.addListener(downloadListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_select;
    }

    /**
     * Returning true marks the view as handled, so the base class skips it.
     */
    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("applyButton".equals(tag)) {
            styleButton(theme, (TextView) view);
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void finish() {
        super.finish();
        ArgumentCache.get("theme_list", true);
    }

    /**
     * Ignores its argument and reapplies currentTheme through the base class, so theme changes on
     * this screen show the previewed page; without a current theme it does nothing. The cast in
     * onPageSelected picks this overload over the private applyTheme(DefaultColorTheme), which
     * makes the theme global and closes the screen.
     */
    @Override
    public void applyTheme(ColorTheme theme) {
        if (currentTheme != null) {
            super.applyTheme(currentTheme);
        }
    }

    /**
     * The apply button does nothing without a selection, or when the selection is already the
     * active non-night theme. The download button acts only for network themes: it tints the
     * progress bar with the theme's main colour, then starts the download.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.use_theme) {
            DefaultColorTheme theme = currentTheme;
            if (theme == null) {
                return;
            }
            ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
            if (!colorTheme.isNightTheme() && CommonUtils.isEqual(theme, colorTheme)) {
                return;
            }
            ThreadPools.getSingleExecutor().execute(() -> prepareTheme(theme));
        } else if (v.getId() == R.id.download_text_view) {
            if (currentTheme == null) {
                return;
            }
            if (currentTheme.getType() == PictureColorTheme.TYPE_NETWORK) {
                downloadTextView.setBackground(null);
                progressBar.setProgressTintList(ColorStateList.valueOf(currentTheme.getMainColor()));
                ThemeDownloader.download(currentTheme.getPicturePath(), downloadListener);
            }
        }
    }

    /**
     * Each callback ignores URLs other than the selected theme's picture path, so downloads for
     * other pages leave the panel alone.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(String url, long complete, long count) {
            if (currentTheme == null) {
                return;
            }
            if (!CommonUtils.isEqual(currentTheme.getPicturePath(), url)) {
                return;
            }
            viewFlipper.setDisplayedChild(2);
            // 512 of 2048 gives 0.25 × 100 = 25. With count 0 the float division gives infinity or
            // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
            int progress = (int) ((float) complete / count * 100);
            downloadTextView.setText(progress + "%");
            progressBar.setProgress(progress);
        }

        @Override
        public void onDownloadStart(String url) {
            if (currentTheme == null) {
                return;
            }
            if (!CommonUtils.isEqual(currentTheme.getPicturePath(), url)) {
                return;
            }
            viewFlipper.setDisplayedChild(2);
            // Locks paging until onDownloadFinish unlocks it.
            viewPager.setNoScroll(true);
            downloadTextView.setText("0%");
            progressBar.setProgress(0);
        }

        @Override
        public void onDownloadFinish(String url, int code) {
            if (currentTheme == null) {
                return;
            }
            if (!CommonUtils.isEqual(currentTheme.getPicturePath(), url)) {
                return;
            }
            viewPager.setNoScroll(false);
            // Codes 0 and 1 show the success or failure toast and then refresh the flipper. Any
            // other code shows the error prompt and keeps the download panel.
            if (code == 0 || code == 1) {
                ToastUtils.show(ActivityThemeSelect.this,
                        code == 0 ? R.string.download_succeed : R.string.download_failed);
                refreshStatus(currentTheme);
            } else {
                PromptUtils.showError(ActivityThemeSelect.this);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadObserverHub.removeListener(downloadListener);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts both arguments back so a recreated activity's initView can take them again.
        ArgumentCache.put("theme_list", this.themes);
        ArgumentCache.put("select_color_theme", initialTheme);
    }
}
