/*
 * Computes FrameLayout params for a toast whose width is capped at 80% of the screen. Without an
 * anchor view it places the toast by container gravity and margins; with one, it positions the
 * toast absolutely beside the anchor. Gravity and vertical offset get defaults on first use, and
 * those defaults are written into the fields, so later calls on the same instance reuse them.
 */
package app.toast;

import app.util.DensityUtil;
import app.util.GravityUtils;
import app.util.LogUtil;
import app.util.ScreenUtils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

public class DefaultToastLocation implements ToastLocation {
    private int gravity;
    /**
     * Integer.MIN_VALUE marks the offset as unset so a default can be chosen on first use, since
     * zero is a valid offset.
     */
    private int verticalOffset = Integer.MIN_VALUE;
    private View anchor;
    private int offset;

    @Override
    public LayoutParams createLayoutParams(FrameLayout container, TextView view) {
        // Example: on a 1080 px wide screen the text may grow to at most 864 px before wrapping.
        int maxWidth = (int) (ScreenUtils.getScreenWidth(view.getContext()) * 0.8f);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        view.setMaxWidth(maxWidth);
        if (anchor == null) {
            bindDefaultLayoutParams(view.getContext(), params);
        } else {
            // The anchored path needs the toast's real size before layout, so the view is measured
            // here with at most maxWidth. A height spec of 0 is UNSPECIFIED, so the text takes as
            // many lines as it needs.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
            view.measure(widthMeasureSpec, 0);
            bindAuthorLayoutParams(container, params, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return params;
    }

    protected void bindAuthorLayoutParams(FrameLayout container, LayoutParams params, int width, int height) {
        Context context = container.getContext();
        int[] containerLocation = new int[2];
        container.getLocationOnScreen(containerLocation);
        int containerX = containerLocation[0];
        int containerY = containerLocation[1];
        int[] authorLocation = new int[2];
        anchor.getLocationOnScreen(authorLocation);
        // Both locations are on-screen coordinates, so subtracting the container's origin turns
        // the anchor position into container-relative margins.
        authorLocation[0] -= containerX;
        authorLocation[1] -= containerY;
        if (gravity == 0) {
            gravity = Gravity.CENTER_HORIZONTAL;
        }
        int authorWidth = anchor.getWidth();
        int authorHeight = anchor.getHeight();
        if (LogUtil.DEBUG) {
            Log.d("DefaultToastLocation", "bindAuthorLayoutParams " +
                    "authorWidth:" + authorWidth +
                    " authorHeight:" + authorHeight +
                    " toastWidth:" + width +
                    " toastHeight:" + height);
        }
        // LEFT|TOP makes the margins absolute offsets from the container's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        int leftMargin;
        if (GravityUtils.hasGravity(gravity, Gravity.RIGHT)) {
            leftMargin = authorLocation[0] + authorWidth - width - offset;
        } else if (GravityUtils.hasGravity(gravity, Gravity.CENTER_HORIZONTAL)) {
            // Centres the toast on the anchor: an anchor at x=100 with width 200 and a 120 px
            // toast gives 100 + 100 - 60 = 140.
            leftMargin = authorLocation[0] + authorWidth / 2 - width / 2 + offset;
        } else {
            leftMargin = authorLocation[0] + offset;
        }
        params.leftMargin = leftMargin;
        int topMargin;
        if (GravityUtils.hasGravity(gravity, Gravity.BOTTOM)) {
            topMargin = authorLocation[1] + height - verticalOffset;
        } else {
            if (GravityUtils.hasGravity(gravity, Gravity.CENTER_VERTICAL)) {
                topMargin = authorLocation[1] + authorHeight / 2 - height / 2;
            } else {
                // An unset offset becomes the anchor height plus 4 dp, so the toast sits just
                // below the anchor: anchor top 200, height 48 and 4 dp = 8 px give topMargin 256.
                if (verticalOffset == Integer.MIN_VALUE) {
                    verticalOffset = authorHeight + DensityUtil.dp2px(context, 4);
                }
                topMargin = authorLocation[1];
            }
            topMargin += verticalOffset;
        }
        params.topMargin = topMargin;
        if (LogUtil.DEBUG) {
            Log.d("DefaultToastLocation", "bindAuthorLayoutParams " +
                    "leftMargin:" + leftMargin +
                    " topMargin:" + topMargin);
        }
    }

    protected void bindDefaultLayoutParams(Context context, LayoutParams params) {
        // Without an anchor the toast defaults to bottom-centre, 96 dp above the container's
        // bottom edge.
        if (gravity == 0) {
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        if (verticalOffset == Integer.MIN_VALUE) {
            verticalOffset = DensityUtil.dp2px(context, 96);
        }
        // The horizontal offset goes on the side the gravity pins to, and the vertical offset
        // likewise becomes a bottom or a top margin.
        if (GravityUtils.hasGravity(gravity, Gravity.RIGHT)) {
            params.rightMargin = offset;
        } else {
            params.leftMargin = offset;
        }
        if (GravityUtils.hasGravity(gravity, Gravity.BOTTOM)) {
            params.bottomMargin = verticalOffset;
        } else {
            params.topMargin = verticalOffset;
        }
        params.gravity = gravity;
    }

    public DefaultToastLocation setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DefaultToastLocation setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
        return this;
    }
}
