/*
 * Draws a row of labels from a text array attribute, spaced evenly and centred on points that end
 * half the last label's width inside the right padding. setup waits until the seek bar is laid
 * out, then widens this view to the seek bar's width plus half the last label, so the labels can
 * line up with the markers.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.values.Styleable;

import app.util.DensityUtil;
import app.util.StateSets;

public class StepSeekBarTextView extends AppCompatTextView {
    private String[] texts;

    public StepSeekBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = getResources().obtainAttributes(attrs, Styleable.StepSeekBarTextView);
        CharSequence[] textArray = ta.getTextArray(0);
        texts = new String[textArray.length];
        for (int i = 0; i < textArray.length; i++) {
            texts[i] = (String) textArray[i];
        }
        ta.recycle();
    }

    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // Room for the label centres; the last centre lands half its label's width inside the
        // right padding, e.g. 300 px wide with no padding and a 40 px last label gives 280.
        float startX = getWidth() - getPaddingLeft() - (getPaint().measureText(texts[texts.length - 1]) / 2.0f) - getPaddingRight();
        float y = DensityUtil.baselineOf(paint, getHeight() / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getTextColors().getColorForState(isEnabled() ? StateSets.ENABLED : StateSets.DISABLED, -1));
        for (int i = 0; i < texts.length; i++) {
            // Centres fall at equal fractions of that room, starting one fraction in; with four
            // labels and 280 they are 70, 140, 210 and 280.
            canvas.drawText(texts[i], getPaddingLeft() + ((startX / texts.length) * (i + 1)), y, paint);
        }
    }

    public void setup(StepSeekBar seekBar) {
        // Posted so the seek bar's width is known after layout.
        seekBar.post(new Runnable() {
            public void run() {
                float width = ((float) seekBar.getWidth()) + (getPaint().measureText(texts[texts.length - 1]) / 2.0f);
                // Assumes this view sits in a ConstraintLayout.
                ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
                params.width = (int) width;
                setLayoutParams(params);
            }
        });
    }
}
