/*
 * Draws one round thumb whose place down the strip follows a fraction, set from the list by
 * setPercent or from a touch through itemAt.
 */
package com.prisario.music.view.index;

import android.graphics.Canvas;
import android.view.View;

/**
 * A fast-scroll thumb: its place down the strip is the list's scroll fraction.
 */
class PercentBar extends AbstractIndexBar<Float> {

    private float percent;

    PercentBar(View host) {
        super(host);
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        host.invalidate();
    }

    @Override
    protected Float itemAt(float fraction) {
        percent = fraction;
        return fraction;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float size = strip.width();
        // The thumb is as tall as the strip is wide, so it travels height minus width: 0 puts it
        // at the top, 1 flush with the bottom.
        float top = strip.top + (strip.height() - size) * percent;
        paint.setColor(selectedColor);
        canvas.drawCircle(strip.centerX(), top + size / 2, size / 2, paint);
    }
}
