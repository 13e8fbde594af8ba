package ads;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * Stand-in for the ad library's table of card layouts (an ad service this build does not have);
 * every card is the app's own appwall_gift_item.
 */
public class AdLayouts {
    public static final int giftAdItem = R.layout.appwall_gift_item;
    public static final int giftImageItem = R.layout.appwall_gift_item;
    public static final int nativeAd = R.layout.appwall_gift_item;
}
