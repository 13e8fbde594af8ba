/*
 * Text badge showing the gift count held by GiftManager, hidden whenever the count is zero or
 * less. It reads the count as soon as it is attached, then follows change events until detached,
 * so no listener is left registered while the view is off-window.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.gift.GiftManager;

import giftdata.GiftDataModel;

import app.util.DensityUtil;

public class AppWallCountView extends AppCompatTextView implements GiftDataModel.OnDataChangedListener {

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reading the count before registering keeps the badge correct even if no change event
        // ever arrives.
        onDataChanged();
        GiftManager.getInstance().registerListener(this);
    }

    /**
     * Draws the text centered on the view's middle point, so padding and gravity have no effect on
     * placement.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 文字居中绘制, 不调用父类绘制
        Paint paint = getPaint();
        CharSequence text = getText();
        if (text != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(getCurrentTextColor());
            canvas.drawText(text, 0, text.length(), getWidth() / 2.0f, DensityUtil.baselineOf(paint, getHeight() / 2.0f), paint);
        }
    }

    @Override
    public void onDataChanged() {
        GiftManager manager = GiftManager.getInstance();
        int count = manager.getCount();
        if (count > 0) {
            setVisibility(VISIBLE);
            setText(String.valueOf(count));
        } else {
            // INVISIBLE keeps the badge's layout space, and the old text stays set while hidden.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GiftManager.getInstance().unregisterListener(this);
    }
}
