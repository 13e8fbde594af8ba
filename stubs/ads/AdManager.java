package ads;

import android.app.Activity;

import com.prisario.adv.NativeAdsContainer;

/**
 * Stand-in for the ad service (interstitial and native ads). This build shows no ads.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Shows nothing.
     */
    public void showInterstitial(Activity activity, boolean firstStart) {
    }

    /**
     * No native ad can be made: always null.
     */
    public NativeAdsContainer createNativeAdsContainer(String adCode, int layoutId) {
        return null;
    }
}
