/*
 * Clickable gift-wall entry that opens the wall on tap, mirrors the gift count onto a child badge,
 * and plays a scale animation when its window turns visible. The badge is looked up in
 * onFinishInflate, and onDataChanged does nothing until then. Listener registration is paired with
 * attach and detach.
 */
package com.prisario.music.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import audio.effect.music.equalizer.musicplayer.R;

import app.gift.GiftManager;

import giftdata.GiftDataModel;

public class AppWallView extends ConstraintLayout implements View.OnClickListener, GiftDataModel.OnDataChangedListener {

    private AppWallCountView countView;
    private final Animation scaleAnimation;
    private long lastAnimationTime;
    /**
     * Starting at GONE means the first switch to VISIBLE counts as a change and can trigger the
     * animation.
     */
    private int windowVisibility = View.GONE;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // Refreshing before registering shows the current count even without a later change event.
        onDataChanged();
        GiftManager.getInstance().registerListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        GiftManager.getInstance().openGiftWall(getContext());
    }

    @Override
    public void onDataChanged() {
        if (countView != null) {
            GiftManager manager = GiftManager.getInstance();
            int count = manager.getCount();
            if (count > 0) {
                countView.setVisibility(VISIBLE);
                countView.setText(String.valueOf(count));
            } else {
                countView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        GiftManager.getInstance().unregisterListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        countView = findViewById(R.id.main_gift_count);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (windowVisibility != visibility) {
            windowVisibility = visibility;
            // The animation is started only when it has never run or has already finished, so a
            // running scale is not restarted.
            if (visibility == VISIBLE && (!scaleAnimation.hasStarted() || scaleAnimation.hasEnded())) {
                long now = SystemClock.elapsedRealtime();
                // Throttles repeats: last start at 9 700 ms and visible again at 10 000 gives 300,
                // which is not above 500, so it is skipped; at 10 600 it runs. A skipped show is
                // not retried until the visibility changes again.
                if (now - lastAnimationTime > 500L) {
                    lastAnimationTime = now;
                    startAnimation(scaleAnimation);
                }
            }
        }
    }
}
