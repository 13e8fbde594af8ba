/*
 * For each TextView whose context is right-to-left, sets fixed text alignment, direction and
 * gravity values, and leaves all other views unchanged.
 */
package app.common;

import app.util.LayoutDirectionUtil;

import android.widget.TextView;

public class ViewRtlUtils {
    public static void applyRtlAlignment(TextView... textViewArr) {
        for (TextView textView : textViewArr) {
            if (LayoutDirectionUtil.isRtl(textView.getContext())) {
                textView.setTextAlignment(2);
                textView.setTextDirection(4);
                textView.setGravity(8388627);
            }
        }
    }
}
