/*
 * Gift row that shows either a promoted gift or a native ad in its place. createView, run once by
 * LazyItemView, fills the gift part from the GiftEntity. When AdManager returns a container for
 * adCode, createView also appends it to the ad slot. Each getView then swaps visibility: showAd
 * shows the ad part and hides the gift part, and false does the reverse. Tapping the gift part
 * passes the entity to GiftManager.
 */
package appwall.ui;

import app.util.ViewUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.adv.dialog.layout.AdmobNativeLayout;
import com.prisario.appwall.GiftEntity;

import ads.AdIds;
import ads.AdLayouts;
import ads.AdManager;
import app.gift.GiftManager;
import image.ImageLoader;

public class GiftAdItem extends LazyItemView implements View.OnClickListener {
    private String adCode;
    private AdmobNativeLayout adLayout;
    private ViewGroup itemLayout;
    private final GiftEntity gift;

    @Override
    public View getView(boolean showAd) {
        View view = super.getView(showAd);
        // adLayout stays null when no ad container was created, and then only the gift part is
        // toggled.
        if (this.adLayout != null) {
            ViewUtils.setHidden(this.adLayout, !showAd);
        }
        if (this.itemLayout != null) {
            ViewUtils.setHidden(this.itemLayout, showAd);
        }
        return view;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, boolean showAd) {
        View view = layoutInflater.inflate(AdLayouts.giftAdItem, null);
        this.itemLayout = view.findViewById(AdIds.giftItemLayout);
        // Only the gift part takes taps; clicks inside the ad container are not routed to this
        // item.
        this.itemLayout.setOnClickListener(this);
        ImageView imageView = this.itemLayout.findViewById(AdIds.giftIcon);
        TextView titleView = this.itemLayout.findViewById(AdIds.giftTitle);
        TextView descView = this.itemLayout.findViewById(AdIds.giftDetails);
        ImageLoader.loadImage(imageView, this.gift.getIconUrl(), 0, false);
        titleView.setText(this.gift.getTitle());
        descView.setText(this.gift.getDetails());
        NativeAdsContainer container = AdManager.getInstance().createNativeAdsContainer(this.adCode, AdLayouts.nativeAd);
        // When a container exists it is added to the ad slot at full width and wrap-content
        // height, and its native ad layout is kept for getView.
        if (container != null) {
            this.adLayout = container.findViewById(AdIds.nativeAdLayout);
            container.setOnNativeViewChangedListener(new NativeAdsContainer.OnNativeViewChangedListener() {
                @Override
                public void onNativeViewChanged(NativeAdView nativeAdView) {
                }
            });
            ((LinearLayout) view.findViewById(AdIds.nativeAdContainer)).addView(container, new LinearLayout.LayoutParams(-1, -2));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        GiftManager.getInstance().onGiftClick(this.gift);
    }

    public GiftAdItem(Context context, String adCode, GiftEntity entity) {
        super(context);
        this.adCode = adCode;
        this.gift = entity;
    }
}
