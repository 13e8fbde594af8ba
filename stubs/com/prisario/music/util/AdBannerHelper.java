package com.prisario.music.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the banner ad helper (an ad service this build does not have): no banner is
 * shown, so its slot is hidden.
 */
public class AdBannerHelper {

    public static void bindBanner(ViewGroup bannerLayout) {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
    }
}
