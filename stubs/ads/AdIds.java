package ads;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * Stand-in for the ad library's table of view ids in its gift and ad cards (an ad service this
 * build does not have); they point at the app's own card layout, appwall_gift_item.
 */
public class AdIds {
    public static final int giftItemLayout = R.id.appwall_gift_item;
    public static final int giftIcon = R.id.appwall_gift_icon;
    public static final int giftTitle = R.id.appwall_gift_title;
    public static final int giftDetails = R.id.appwall_gift_details;
    public static final int giftPoster = R.id.appwall_gift_poster;
    public static final int giftAction = R.id.appwall_gift_action;
    public static final int giftContent = R.id.appwall_gift_content;
    public static final int nativeAdContainer = R.id.appwall_native_container;
    public static final int nativeAdLayout = R.id.appwall_native_layout;
}
