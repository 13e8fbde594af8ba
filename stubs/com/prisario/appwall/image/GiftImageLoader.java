package com.prisario.appwall.image;

import android.widget.ImageView;

/**
 * Stand-in for the gift wall's icon loader (an ad service this build does not have): loads
 * nothing, the view keeps its picture.
 */
public class GiftImageLoader {

    public static void load(ImageView view, String url) {
    }
}
