/*
 * Row holding only a native ad container from AdManager for the given ad code; the container
 * itself is the row view, and each getView shows or hides the ad layout inside it.
 */
package appwall.ui;

import app.util.ViewUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.adv.NativeAdsContainer;

import ads.AdIds;
import ads.AdLayouts;
import ads.AdManager;

public class NativeAdItem extends LazyItemView {
    private View adView;
    private String adCode;
    private NativeAdsContainer container;

    @Override
    public View getView(boolean showAd) {
        View view = super.getView(showAd);
        if (this.adView != null) {
            ViewUtils.setHidden(this.adView, !showAd);
        }
        return view;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, boolean showAd) {
        this.container = AdManager.getInstance().createNativeAdsContainer(this.adCode, AdLayouts.nativeAd);
        if (this.container != null) {
            this.container.setId(AdIds.nativeAdContainer);
            this.adView = this.container.findViewById(AdIds.nativeAdLayout);
        }
        // When AdManager returns no container this returns null, so LazyItemView keeps view null
        // and tries again on the next getView.
        return this.container;
    }


    public NativeAdItem(Context context, String adCode) {
        super(context);
        this.adCode = adCode;
    }
}
