/*
 * Maps between data indices and RecyclerView adapter positions when ad rows, plus optional header
 * and footer rows, are mixed into a list. Ad rows sit at the item positions in adPositions,
 * counted after the headers. toAdapterPosition, toDataPosition, toAdapterCount and isAdPosition
 * all shift by the same slots, and all ignore them while ads are disabled. The manager also keeps
 * every ad container it creates so destroyAds can release them, and its view holder restyles ad
 * views with the current theme.
 */
package app.common;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.LayoutDirectionUtil;
import app.util.ViewUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import adapter.PositionMapper;

public class NativeAdsManager implements PositionMapper {
    private final Context context;
    /**
     * Item positions of ad slots, counted after the headers; the loops below stop at the first
     * slot past the position, so entries must be ascending. The array is empty when ads were
     * turned off at construction.
     */
    private final int[] adPositions;
    private boolean enabled = true;
    private final List<NativeAdsContainer> containers;
    private int headerCount;
    private int footerCount;

    public NativeAdsManager(Context context, boolean disAds) {
        this.context = context;
        this.adPositions = disAds ? new int[0] : new int[]{12};
        containers = new ArrayList<>();
    }

    @Override
    public int toAdapterPosition(int dataPosition) {
        if (dataPosition < 0) return dataPosition;
        if (enabled) {
            for (int adPosition : adPositions) {
                // Each slot at or before the data index pushes it down one row. For example, with
                // one header, data index 12 becomes 12 + 1 + 1 = 14, and index 11 becomes 12.
                if (dataPosition < adPosition) break;
                dataPosition++;
            }
        }
        return dataPosition + headerCount;
    }

    @Override
    public int toDataPosition(int adapterPosition) {
        if (enabled) {
            int count = 0;
            for (int adPosition : adPositions) {
                // Reverses the shift: with one header, adapter position 14 passes slot 12 + 1,
                // giving 14 - 1 - 1 = 12. The ad row itself, 13, maps to 11, so check isAdPosition
                // before using the result as a data index.
                if (adapterPosition >= adPosition + headerCount) count++;
                else break;
            }
            adapterPosition-= count;
        }
        return adapterPosition - headerCount;
    }

    public int toAdapterCount(int dataCount) {
        // An empty list gets no rows at all, not even headers or footers.
        if (dataCount == 0) return 0;
        if (enabled) {
            // each ad slot reached by the data count adds one item
            int adapterCount = dataCount;
            for (int i = 0; i < adPositions.length; i++) {
                // Slot i is added once there are at least adPositions[i] - i data items, the
                // number of data rows that precede it. For example, 20 items with one header and
                // one footer give 20 + 1 + 1 + 1 = 23.
                if (dataCount >= adPositions[i] - i)
                    adapterCount++;
                else break;
            }
            dataCount = adapterCount;
        }
        return dataCount + headerCount + footerCount;
    }

    public NativeAdsContainer createAdContainer(int layoutRes) {
        NativeAdsContainer nativeAdsContainer = new NativeAdsContainer(context);
        nativeAdsContainer.setGroupName("ADMOB_NATIVE_BANNER");
        nativeAdsContainer.setAutoControl(false);
        nativeAdsContainer.setInflateLayoutId(layoutRes);
        // Loading starts right away with automatic control switched off, and the container is
        // recorded so destroyAds can release it.
        nativeAdsContainer.loadAd();
        containers.add(nativeAdsContainer);
        return nativeAdsContainer;
    }

    public boolean isFooterPosition(int adapterPosition, int adapterCount) {
        // The second argument goes through toAdapterCount, and the last footerCount positions of
        // that total are the footers.
        return footerCount > 0 && adapterPosition >= toAdapterCount(adapterCount) - footerCount;
    }

    public boolean isHeaderPosition(int adapterPosition) {
        return adapterPosition < headerCount;
    }

    public boolean isAdPosition(int adapterPosition) {
        if (adapterPosition < headerCount) return false;
        if (enabled) {
            int itemPosition = adapterPosition - headerCount;
            for (int adPosition : adPositions) {
                // Slots are ascending, so a position below the current slot can't match any later
                // one.
                if (itemPosition < adPosition) return false;
                if (itemPosition == adPosition) return true;
            }
        }
        return false;
    }

    public void destroyAds() {
        for (NativeAdsContainer nativeAdsContainer : containers) {
            nativeAdsContainer.destroy();
        }
    }

    public void setFooterCount(int count) {
        this.footerCount = count;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setAdsEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static class NativeAdViewHolder extends RecyclerView.ViewHolder implements SkinApplyListener, NativeAdsContainer.OnNativeViewChangedListener {
        private ColorTheme style;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            // Captures the theme current at creation; itemView must be a NativeAdsContainer, or
            // the cast throws ClassCastException.
            style = ThemeManager.getInstance().getTheme();
            ((NativeAdsContainer) itemView).setOnNativeViewChangedListener(this);
        }

        @Override
        public void onNativeViewChanged(NativeAdView nativeAdView) {
            // Ad views can arrive after binding, so each new one is themed with the stored style.
            if (nativeAdView != null) ThemeManager.getInstance().applyTheme(nativeAdView, style, this);
        }

        @Override
        public boolean applyThemeToView(ColorTheme style, Object tag, View view) {
            // Styles four tags and returns true for them; any other tag returns false.
            if ("nativeAdButton".equals(tag)) {
                int width = DensityUtil.dp2px(view.getContext(), 2.0F);
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(LayoutDirectionUtil.getColor(view.getContext(), R.color.appwall_color_install_green), 0x1affffff, width));
                return true;
            } else if ("nativeAdBackground".equals(tag)) {
                view.setBackgroundColor(style.isLightTheme() ? 0x0d000000 : 0x0dffffff);
                return true;
            } else if ("nativeAdDivider".equals(tag)) {
                view.setBackgroundColor(style.isLightTheme() ? 0x1a000000 : 0x33ffffff);
                return true;
            } else if ("nativeAdFlag".equals(tag)) {
                TextView textView = (TextView) view;
                textView.setTextColor(style.getTextColor());
                textView.setBackgroundColor(style.isLightTheme() ? 0x1a000000 : 0x33ffffff);
                return true;
            }
            return false;
        }

        public void bindStyle(ColorTheme style) {
            // A null argument keeps the previously stored style.
            if (style != null) this.style = style;
            ThemeManager.getInstance().applyTheme(itemView, style, this);
        }
    }
}
