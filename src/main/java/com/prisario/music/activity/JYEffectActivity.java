/*
 * Lets the user page through sound-effect visualisations, switch the effect on or off, and choose
 * which effect is used. The enable flag and the effect type, which is a page index, are stored in
 * MusicPreferences. onClick writes them, and refreshState mirrors them onto the toolbar box and
 * the bottom button. While resumed, the activity listens to EffectManager and feeds audio data
 * only to the EffectView of the current page, which is also the only page whose album art rotates.
 */
package com.prisario.music.activity;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ColorUtil;
import app.util.StatusBarUtils;
import app.util.ViewUtils;

import effect.EffectManager;
import effect.EffectTheme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import app.common.EffectListProvider;
import app.common.MusicPreferences;
import app.transform.ScaleTransformer;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotationalImageView;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareLayoutHelper;
import com.prisario.music.view.viewpager.ViewPager;
import com.prisario.music.view.viewpager.ViewPagerAdapter;
import com.prisario.music.view.viewpager.ViewPagerAdapter.PageHolder;

import app.theme.ColorTheme;

import app.image.ImageViewUtils;

import java.util.ArrayList;
import java.util.List;

public class JYEffectActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, EffectManager.EffectListener {

    private SelectBox soundEffectBox;
    private ViewPager viewPager;
    private EffectPagerAdapter effectAdapter;

    private TextView useEffectButton;

    /**
     * scroll is true only from initView, which moves the pager to the stored effect. The button
     * counts as selected only when the effect is on and the stored type is the current page.
     * Example: with type 2 enabled, page 2 shows not_use_effect and page 3 shows use_effect.
     */
    private void refreshState(boolean scroll) {
        boolean enable = MusicPreferences.getInstance().isEffectEnable();
        int effectType = MusicPreferences.getInstance().getEffectType();
        if (scroll) {
            viewPager.setCurrentItem(effectType);
        }
        soundEffectBox.setSelected(enable);
        useEffectButton.setSelected(enable && effectType == viewPager.getCurrentItem());
        useEffectButton.setText(useEffectButton.isSelected() ? R.string.not_use_effect : R.string.use_effect);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View effectTitle = getLayoutInflater().inflate(R.layout.layout_on_off, null);
        // -1 for both sizes is MATCH_PARENT, so the on/off title fills the toolbar.
        toolbar.addView(effectTitle, new Toolbar.LayoutParams(-1, -1));
        TextView textView = effectTitle.findViewById(com.youth.banner.R.id.title);
        textView.setText(getString(R.string.equalizer_sound_effect));
        soundEffectBox = effectTitle.findViewById(R.id.sound_effect_box);
        soundEffectBox.setOnClickListener(this);

        useEffectButton = rootView.findViewById(R.id.use_effect);
        useEffectButton.setOnClickListener(this);

        effectAdapter = new EffectPagerAdapter(getLayoutInflater());
        effectAdapter.setThemes(EffectListProvider.getEffectThemes());
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new ScaleTransformer());
        viewPager.setAdapter(effectAdapter);

        View viewPagerParent = rootView.findViewById(R.id.viewpager_parent);
        // Touches on the pager's parent are passed to the pager, so swipes anywhere in that
        // container move pages. With no pager, the event is not consumed.
        viewPagerParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager != null && viewPager.onTouchEvent(event);
            }
        });

        refreshState(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jyeffect;
    }

    /**
     * Does nothing unless scroll is true. It then refreshes the button without moving the pager,
     * and turns rotation on for the holder at the current item and off for all the others.
     */
    @Override
    public void onPageSelected(int position, boolean scroll) {
        if (scroll) {
            refreshState(false);
            for (PageHolder pageHolder : effectAdapter.getHolders()) {
                EffectPageHolder effectPageHolder = (EffectPageHolder) pageHolder;
                if (effectPageHolder.getPosition() == viewPager.getCurrentItem()) {
                    effectPageHolder.albumImage.setRotateEnabled(true);
                } else {
                    effectPageHolder.albumImage.setRotateEnabled(false);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Views tagged "selectAll" get a selected-state tint. Views tagged "applyButton" get a
     * selector combining a filled round drawable (20dp radius, white at alpha 0x1A) with a 1dp
     * theme-coloured outline, plus text that switches between white and the theme colour.
     * Returning true stops the base class from handling the view.
     */
    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int color1, color2;
            // When the theme colour is still the tint, the text colours are used instead,
            // keeping the two states apart.
            if (theme.getTintColor() == theme.getThemeColor()) {
                color1 = theme.getSecondaryTextColor();
                color2 = theme.getTextColor();
            } else {
                color1 = theme.getTextColor();
                color2 = theme.getThemeColor();
            }
            ColorStateList stateList = ColorUtil.createSelectedStateList(color1, color2);
            ImageViewCompat.setImageTintList((ImageView) view, stateList);
            return true;
        } else if ("applyButton".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 20);
            int strokeWidth = DensityUtil.dp2px(this, 1);
            int boldColor = theme.getThemeColor();
            Drawable stateListDrawable = ColorUtil.createSelector(
                    DrawableUtils.createRoundSelector(boldColor, Color.WHITE & 0x1AFFFFFF, radius),
                    DrawableUtils.createStrokeDrawable(radius, strokeWidth, boldColor, theme.getThemeColor()),
                    null);
            ViewUtils.setBackground(view, stateListDrawable);
            ((TextView) view).setTextColor(ColorUtil.createSelectedStateList(Color.WHITE, boldColor));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    /**
     * setThemes copies the list into the adapter's own, so later changes to the caller's list are
     * not seen. needsRebind compares the theme now at a holder's position with the one it last
     * bound, so a holder is rebound only when the two differ.
     */
    private class EffectPagerAdapter extends ViewPagerAdapter {
        private List<EffectTheme> themes = new ArrayList<>();
        LayoutInflater inflater;

        public EffectPagerAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public boolean needsRebind(PageHolder pageHolder) {
            EffectPageHolder effectPageHolder = (EffectPageHolder) pageHolder;
            return !themes.get(pageHolder.getPosition()).equals(effectPageHolder.boundTheme);
        }

        @Override
        public void bindHolder(PageHolder pageHolder) {
            EffectPageHolder holder = (EffectPageHolder) pageHolder;
            holder.bind(themes.get(pageHolder.getPosition()));
        }

        /**
         * The position is not used: every page inflates the same layout without a parent, and bind
         * fills it in.
         */
        @Override
        public PageHolder createHolder(int position) {
            return new EffectPageHolder(inflater.inflate(R.layout.activity_jyeffect_item, null));
        }

        public void setThemes(List<EffectTheme> themes) {
            this.themes.clear();
            this.themes.addAll(themes);
            notifyDataSetChanged();
        }
    }

    private class EffectPageHolder extends PageHolder {
        ImageView backgroundImage;
        EffectView effectView;
        RotationalImageView albumImage;
        TextView titleText;
        EffectTheme boundTheme;

        public EffectPageHolder(View view) {
            super(view);
            titleText = view.findViewById(com.youth.banner.R.id.title);
            backgroundImage = view.findViewById(R.id.effect_bg);
            effectView = view.findViewById(R.id.effectView);
            albumImage = view.findViewById(R.id.album);
            SquareFrameLayout layout = view.findViewById(R.id.square_layout);
            layout.setSquare(new EffectSquareRatio(0.68f));
        }

        /**
         * Background corners are 8dp. Album art rotates only if this page is current, the
         * EffectView draws by page index, and its colour comes from the theme's colour resource.
         */
        public void bind(EffectTheme theme) {
            boundTheme = theme;
            ImageViewUtils.loadRoundedImage(backgroundImage, theme.background, DensityUtil.dp2px(JYEffectActivity.this, 8));
            ImageViewUtils.setResource(albumImage, theme.albumArt);
            albumImage.setRotateEnabled(getPosition() == viewPager.getCurrentItem());
            titleText.setText(theme.title);
            effectView.setEffectDrawable(getPosition());
            effectView.setColor(getResources().getColor(theme.colorRes));
        }
    }

    /**
     * measure takes the smaller parent side, multiplies it by ratio and makes the result an exact
     * size for both sides. Example: a 1080 × 1500 parent at 0.68 gives 734 × 734.
     */
    private static final class EffectSquareRatio implements SquareLayoutHelper.SquareMeasureCallback {

        private final float ratio;

        public EffectSquareRatio(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public int[] measure(int parentMeasuredWidth, int parentMeasuredHeight) {
            int size = (int) (Math.min(parentMeasuredWidth, parentMeasuredHeight) * ratio);
            return new int[]{View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)};
        }
    }

    /**
     * Every holder is visited for each data chunk. Only the current page's EffectView is set
     * playing and receives the bytes; the others are set to not playing.
     */
    @Override
    public void onAudioData(byte[] bytes) {
        for (PageHolder pageHolder : effectAdapter.getHolders()) {
            EffectPageHolder holder = (EffectPageHolder) pageHolder;
            if (holder.getPosition() == viewPager.getCurrentItem()) {
                holder.effectView.setPlayState(true);
                holder.effectView.setAudioData(bytes);
            } else {
                holder.effectView.setPlayState(false);
            }
        }
    }

    /**
     * The toolbar box, or the button while the stored effect is the current page, flips the enable
     * flag. The button on any other page turns the effect on and stores that page as the type.
     * Example: with stored type 1, tapping the button on page 3 leaves the effect enabled with
     * type 3.
     */
    @Override
    public void onClick(View v) {
        if (v == soundEffectBox || viewPager.getCurrentItem() == MusicPreferences.getInstance().getEffectType()) {
            boolean enable = MusicPreferences.getInstance().isEffectEnable();
            MusicPreferences.getInstance().setEffectEnable(!enable);
        } else {
            MusicPreferences.getInstance().setEffectEnable(true);
            MusicPreferences.getInstance().setEffectType(viewPager.getCurrentItem());
        }
        refreshState(false);
    }

    /**
     * The listener is added in onResume and removed here, so audio data arrives only while the
     * screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EffectManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EffectManager.getInstance().addListener(this);
    }
}
