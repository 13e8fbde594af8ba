package com.prisario.music.view.panel;

import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * Cross-fades the two player banners of a sliding panel as it slides: the mini player
 * (main_fragment_banner) shows while collapsed, the full controls (main_fragment_banner_2) while
 * expanded. A banner faded out is hidden so it takes no touches.
 */
public class PanelSlideListener {

    private final SlidingUpPanelLayout panelLayout;

    public PanelSlideListener(SlidingUpPanelLayout panelLayout) {
        this.panelLayout = panelLayout;
    }

    private static void fade(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
            view.setVisibility(alpha > 0f ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void onPanelSlide(View panel, float slideOffset) {
        fade(panelLayout.findViewById(R.id.main_fragment_banner), 1f - slideOffset);
        fade(panelLayout.findViewById(R.id.main_fragment_banner_2), slideOffset);
    }
}
