package com.prisario.adv;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Stand-in for the ad library's native ad container, which is not available to this build. No ad
 * service runs here: loadAd() never delivers an ad, so the container stays empty (zero height in
 * a list) and its listener is never called.
 */
public class NativeAdsContainer extends FrameLayout {

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public void setGroupName(String groupName) {
    }

    public void setAutoControl(boolean autoControl) {
    }

    public void setInflateLayoutId(int layoutId) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
    }

    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView nativeAdView);
    }
}
