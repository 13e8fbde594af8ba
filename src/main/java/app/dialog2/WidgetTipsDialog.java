/*
 * Shows a four-page guide for adding a widget: a ViewPager of images with the matching tip text
 * below, left and right arrows and one dot per page. onPageSelected keeps the dots, text and arrow
 * enabled states in step with the current page, whether it changed by swipe or by arrow. The root
 * is a square frame whose ratio follows orientation and is reset on configuration changes. Closing
 * the view notifies WidgetHelper.
 */
package app.dialog2;

import app.util.DensityUtil;
import app.util.ColorUtil;
import app.util.ScreenUtils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.ThemedDialog;
import app.widget.WidgetHelper;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareLayoutHelper;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class WidgetTipsDialog extends ThemedDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ImageView nextButton;
    private TextView tipsText;
    private LinearLayout indicatorLayout;
    /**
     * Root view; updateSquareRatio sets its measure ratio.
     */
    private SquareFrameLayout squareFrame;
    private ImageView prevButton;
    /**
     * Page data read by onPageSelected; the adapter keeps its own copy of the same items.
     */
    private List<TipItem> tipList;
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget, container, false);
        // The cast holds because the layout's root is the square frame; it is stored before
        // updateSquareRatio, which skips a null frame.
        squareFrame = (SquareFrameLayout) view;
        updateSquareRatio(activity.getResources().getConfiguration());
        tipsText = view.findViewById(R.id.tips);
        prevButton = view.findViewById(R.id.dialog_widget_left);
        prevButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.dialog_widget_right);
        nextButton.setOnClickListener(this);
        pager = view.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);
        // The adapter is attached empty and filled by setItems, whose notify makes the pager build
        // its pages.
        TipPagerAdapter tipPagerAdapter = new TipPagerAdapter();
        pager.setAdapter(tipPagerAdapter);
        tipList = new ArrayList<>();
        tipList.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tipList.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tipList.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tipList.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        tipPagerAdapter.setItems(tipList);

        indicatorLayout = view.findViewById(R.id.dialog_widget_indicator);
        int indicatorSize = DensityUtil.dp2px(activity, 6);
        int margin = DensityUtil.dp2px(activity, 10);
        // One dot per tip, each 6dp square with a 10dp left gap on all but the first, tinted by a
        // selected-state list from the theme's secondary and primary text colors.
        for (int i = 0; i < tipList.size(); i++) {
            AppCompatImageView imageView = new AppCompatImageView(activity);
            imageView.setImageResource(R.drawable.shape_indicator_circle);
            ImageViewCompat.setImageTintList(imageView, ColorUtil.createSelectedStateList(ThemeManager.getInstance().getTheme().getSecondaryTextColor(), ThemeManager.getInstance().getTheme().getTextColor()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            if (i > 0) layoutParams.leftMargin = margin;
            indicatorLayout.addView(imageView, layoutParams);
        }
        // Sets the first page's dots, text and arrows directly once they are built.
        onPageSelected(0);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSquareRatio(newConfig);
    }

    private void updateSquareRatio(Configuration configuration) {
        if (squareFrame != null) {
            // Ratio passed to the square helper is 9/16 (0.5625) in landscape and 1.56 otherwise,
            // so the frame's shape follows orientation.
            SquareLayoutHelper.SquareMeasureCallback callback = SquareLayoutHelper.create(0, ScreenUtils.isLandscape(configuration) ? 9f / 16 : 1.56f);
            squareFrame.setSquare(callback);
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object object, View view) {
        if ("dialogArrow".equals(object)) {
            int imageColor = theme.getTextColor();
            int selectedImageColor = theme.getSecondaryTextColor();
            // Arrows get a tint list with separate enabled and disabled colors, so the enabled
            // flags set in onPageSelected are visible.
            ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createDisabledColorList(imageColor, selectedImageColor));
            return true;
        }
        return super.applyThemeToView(theme, object, view);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int index) {
        // Exactly one dot is selected; for example, index 2 selects the third of four dots.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == index);
        }
        tipsText.setText(tipList.get(index).titleRes);
        // Arrows disable at the ends: page 0 disables left, and page 3 of 4 disables right.
        prevButton.setEnabled(index > 0);
        nextButton.setEnabled(index < tipList.size() - 1);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        // Stays -1 for any other view, and the final check ignores it. Each arrow also returns
        // early past either end; for example, right on page 3 gives 4, which is not below 4 tips,
        // so nothing moves.
        int targetIndex = -1;
        switch (v.getId()) {
            case R.id.dialog_widget_left:
                targetIndex = pager.getCurrentItem() - 1;
                if (targetIndex < 0) return;
                break;
            case R.id.dialog_widget_right:
                targetIndex = pager.getCurrentItem() + 1;
                if (targetIndex >= tipList.size()) return;
                break;
        }
        if (targetIndex >= 0) pager.setCurrentItem(targetIndex);

    }

    @Override
    public void onDestroyView() {
        // WidgetHelper is notified before the base teardown runs.
        WidgetHelper.onTipsClosed(activity);
        super.onDestroyView();

    }

    /**
     * Each page is a single inflated ImageView, and that view is also the page key, so
     * isViewFromObject is an identity test and destroyItem removes the same view.
     */
    private class TipPagerAdapter extends PagerAdapter {

        private final List<TipItem> items = new ArrayList<>();

        /**
         * Copies the list so later changes to the caller's list don't reach the adapter, then
         * notifies the pager.
         */
        public void setItems(List<TipItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TipItem item = items.get(position);
            // Inflated without attaching and then added by hand, because PagerAdapter expects the
            // item to be in the container when instantiateItem returns.
            View view = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(item.imageRes);
            container.addView(view);
            return view;
        }
    }

    /**
     * Pairs a tip's text resource with its image; the constructor takes the title first.
     */
    private class TipItem {
        private int imageRes;
        private int titleRes;

        public TipItem(int titleRes, int imageRes) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
        }
    }


}
