/*
 * Manages the empty state of a RecyclerView. On the first showEmpty, it inflates the ViewStub and
 * applies the stored image, text, button settings and theme. It then switches visibility between
 * the empty view and the list using runnables posted to the list. The content block stays
 * invisible until its size is reported, then it is placed by a computed top margin. Image, text
 * and theme setters also update an already inflated view. The button visibility is read only at
 * that first inflation.
 */
package app.empty;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.LogUtil;
import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.lb.library.configuration.ViewSizeListener;

import com.lb.library.configuration.ConfigurationLinearLayout;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

public class RecyclerEmptyModel implements ViewSizeListener {
    private RecyclerView recyclerView;
    private View emptyView;
    private ViewStub viewStub;
    private boolean showButton;
    private boolean showExtraText;
    private int extraOffset;
    private ConfigurationLinearLayout contentLayout;
    private int imageRes;
    private String emptyText;
    private String buttonText;
    private ColorTheme theme;
    private View.OnClickListener buttonClickListener;
    private ProgressBar loadingProgress;


    /**
     * Looks for a loading progress bar beside the list in its parent and tints its indeterminate
     * drawable white with SRC_ATOP. If the list has no parent yet, no progress bar is kept.
     */
    public RecyclerEmptyModel(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.viewStub = viewStub;
        View parent = (View) recyclerView.getParent();
        if (parent != null) {
            loadingProgress = parent.findViewById(R.id.loading_progress_bar);
            if (loadingProgress != null) {
                Drawable indeterminateDrawable = loadingProgress.getIndeterminateDrawable();
                if (indeterminateDrawable != null) {
                    DrawableCompat.setTintMode(indeterminateDrawable, PorterDuff.Mode.SRC_ATOP);
                    DrawableCompat.setTintList(indeterminateDrawable, ColorStateList.valueOf(0xffffffff));
                }
            }
        }
    }

    /**
     * Theme callback for the empty view. The button gets theme-colored text and icons, and a
     * rounded 1dp stroke background with 100dp corners. The image gets a translucent tint chosen
     * by light or dark theme. It returns true only for these two tags.
     */
    private static boolean applyEmptyTheme(ColorTheme theme, Object tag, View view) {
        if ("emptyButton".equals(tag)) {
            TextView textView = (TextView) view;
            textView.setTextColor(theme.getThemeColor());
            TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(theme.getThemeColor()));
            ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 100),
                    DensityUtil.dp2px(view.getContext(), 1),
                    theme.isLightTheme() ? 0x1a000000 : 0x33ffffff,
                    theme.getPressedColor()));
            return true;
        } else if ("empty_image".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList
                    .valueOf(theme.isLightTheme() ? 0x33000000 : 0x80ffffff));
            return true;
        }
        return false;
    }

    /**
     * Centers the content in the parent's height after reserving extraSize, which is 80dp plus
     * extraOffset. For example, a parent of 1000px, content of 300px and extraSize of 160px give
     * (1000 - 160 - 300) / 2 = 270. Content taller than the space gets 0.
     */
    private void layoutEmptyView() {
        int top;
        if (contentLayout != null && contentLayout.getParent() != null) {
            int height = ((View) contentLayout.getParent()).getHeight();
            int contentHeight = contentLayout.getHeight();
            int extraSize = extraOffset + DensityUtil.dp2px(contentLayout.getContext(), 80);
            top = Math.max(0, (height - (extraSize) - contentHeight) / 2);
            // The margin is applied, and the content made visible, only once the parent has a real
            // height. Until then it stays invisible.
            if (height > 0 && extraSize > 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                layoutParams.topMargin = top;
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                }
                contentLayout.setLayoutParams(layoutParams);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewSizeChanged(View view, int width, int height) {
        if (LogUtil.DEBUG) {
            Log.i("RecyclerEmptyModel", "onViewSizeChanged width:" + width + " height:" + height);
        }
        // Zero sizes are ignored. Layout is posted to the view so the layout params change outside
        // the callback that reported the size.
        if (width > 0 && height > 0) {
            view.post(this::layoutEmptyView);
        }
    }

    /**
     * Does nothing if the empty view was never inflated. The swap is posted, so it runs in order
     * with any swap posted by showEmpty.
     */
    public void hideEmpty() {
        if (emptyView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The theme is stored so that a later first inflation uses it.
     */
    public void setTheme(ColorTheme theme) {
        this.theme = theme;
        if (emptyView != null) {
            ThemeManager.getInstance().applyTheme(emptyView, theme, (colorTheme, tag, view) -> applyEmptyTheme(colorTheme, tag, view));
        }
    }

    public void setEmptyImage(int imageRes) {
        this.imageRes = imageRes;
        if (emptyView != null) {
            ImageView image = emptyView.findViewById(R.id.empty_image);
            // A resource id of 0 clears the image.
            if (this.imageRes != 0) {
                image.setImageResource(this.imageRes);
            } else {
                image.setImageDrawable(null);
            }
        }
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        if (emptyView != null) {
            TextView textView = emptyView.findViewById(R.id.empty_text);
            textView.setText(this.emptyText);
        }
    }

    public void setShowEmpty(boolean show) {
        if (show) {
            showEmpty();
        } else {
            hideEmpty();
        }
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    /**
     * A ViewStub can inflate only once, so inflation happens on the first call only and the
     * inflated view is kept for later calls.
     */
    public void showEmpty() {
        if (emptyView == null) {
            emptyView = viewStub.inflate();
            contentLayout = emptyView.findViewById(R.id.empty_linear_layout);
            // Kept invisible until its size is known and layoutEmptyView has placed it, so it
            // never appears at the wrong position.
            contentLayout.setVisibility(View.INVISIBLE);
            contentLayout.setOnViewSizeChangeListener(this);
            TextView button = emptyView.findViewById(R.id.empty_button);
            if (showButton) {
                if (buttonText != null) {
                    button.setText(buttonText);
                }
                button.setVisibility(View.VISIBLE);
                if (buttonClickListener != null) {
                    button.setOnClickListener(buttonClickListener);
                }
            } else {
                button.setVisibility(View.GONE);
            }
            emptyView.findViewById(R.id.empty_text_extra).setVisibility(showExtraText ? View.VISIBLE : View.GONE);
            if (emptyText != null) {
                TextView textView = emptyView.findViewById(R.id.empty_text);
                textView.setText(emptyText);
            }
            if (imageRes != 0) {
                ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(imageRes);
            }
            // Falls back to the theme manager's current theme when none was set.
            setTheme(theme == null ? ThemeManager.getInstance().getTheme() : theme);
        }
        // Every call, including the first, posts the swap that shows the empty view and hides the
        // list.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    private final Runnable showProgressTask = new Runnable() {
        @Override
        public void run() {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }
    };


}
