/*
 * Page transformer that shrinks pages toward 85% as they move off centre and shifts them inward.
 */
package app.transform;

import android.view.View;

public class ScaleTransformer extends BasePageTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position >= -1 || position <= 1) {
            float pageHeight = view.getHeight();
            float pageWidth = view.getWidth();
            float minScale = 0.85f;

            // Example: at position 0.5 on a 1080 by 1920 page, scale is max(0.85, 0.5) = 0.85, the
            // horizontal margin is 81 and the vertical margin is 144, so translationX = -81 + 72 =
            // -9.
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
            float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
            float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;

            view.setPivotY(0.5f * pageHeight);
            view.setPivotX(0.5f * pageWidth);

            if (position < 0) {
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            view.setAlpha(1f);
        }
    }
}
