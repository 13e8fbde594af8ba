package app.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A page transformer whose effect can also be applied again to one page, at the place the page
 * stands in its pager now.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }

    public void applyTo(View page) {
        if (page.getParent() instanceof ViewPager) {
            ViewPager pager = (ViewPager) page.getParent();
            int clientWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
            if (clientWidth > 0) {
                // The same position ViewPager hands to transformPage while it scrolls.
                onTransform(page, (float) (page.getLeft() - pager.getScrollX()) / clientWidth);
            }
        }
    }
}
