/*
 * Draws the image as usual, then paints an overlay drawable at the top, stretched to the view's
 * full width and scaled to keep its aspect ratio.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import audio.effect.music.equalizer.musicplayer.R;

public class WelcomeBgView extends AppCompatImageView {

    private Drawable overlayDrawable;

    public WelcomeBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The overlay is loaded once here and reused for every draw.
        overlayDrawable = getResources().getDrawable(R.drawable.welcome_bg_overlay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int current = overlayDrawable.getIntrinsicWidth();
        // Example: an overlay with intrinsic size 360 by 200 in a 1080-wide view gives a scale of
        // 3 and a drawn height of 600.
        float scale = 1.0f * getWidth() / current;
        int height = (int) (overlayDrawable.getIntrinsicHeight() * scale);
        overlayDrawable.setBounds(0, 0, getWidth(), height);
        overlayDrawable.draw(canvas);
    }
}
