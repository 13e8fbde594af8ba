/*
 * Shows a small rounded popup from the enable-equalizer layout as a drop-down under an anchor
 * view. The constructor passes false to the base class and calls init() itself, after both fields
 * are assigned. When shown, an anchored popup first tries to scroll an off-screen anchor back into
 * view. An unanchored one instead dispatches an EqualizerPopupEvent through the AudioController.
 * Outside touches close it, and no dim is applied behind it.
 */
package app.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.LayoutDirectionUtil;

import menu.BasePopup;

import app.musicutil.AudioController;

import event.EqualizerPopupEvent;

public class EnableEqualizerMenu extends BasePopup<BaseActivity> {

    private final int color;
    private final boolean anchored;

    public EnableEqualizerMenu(BaseActivity activity, int color, boolean anchored) {
        super(activity, false);
        this.color = color;
        this.anchored = anchored;
        // init() runs last so that anything it reaches through the overridden getters already sees
        // color and anchored.
        init();
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected Drawable getBackground() {
        // The corner radius is 4dp converted to pixels, and the fill is the colour given to the
        // constructor.
        return DrawableUtils.createRoundDrawable(DensityUtil.dp2px(activity, 4f), color);
    }

    @Override
    protected boolean isOutsideTouchable() {
        return true;
    }

    @Override
    protected boolean isDimEnabled() {
        return false;
    }

    @Override
    protected void performShow(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (anchored) {
            // A negative screen y means the anchor's top lies above the visible screen.
            if (location[1] < 0) {
                // Anchor is off screen: scroll the nearest vertically scrollable parent back to the top
                View v = view;
                // Walks up the parent chain. It stops at the first ancestor that can still scroll
                // down, or when a parent is not a View.
                while (true) {
                    ViewParent parent = v.getParent();
                    if (!(parent instanceof View)) {
                        break;
                    }
                    v = (View) parent;
                    if (v.canScrollVertically(1)) {
                        v.scrollTo(0, 0);
                        break;
                    }
                }
            }
        } else {
            AudioController.getInstance().dispatchEvent(new EqualizerPopupEvent());
        }
        // In RTL layouts the x offset moves the drop-down left by the anchor's width. The y offset
        // is always 8dp below the anchor.
        this.popupWindow.showAsDropDown(view, LayoutDirectionUtil.isRtl(this.activity) ? -view.getWidth() : 0, DensityUtil.dp2px(this.activity, 8f));
    }
}
