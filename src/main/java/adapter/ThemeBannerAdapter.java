/*
 * Adapts a list of MusicTheme to the banner library's BannerAdapter: each page is a bare ImageView
 * made in code and filled with the theme's background drawable on bind.
 */
package adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

import app.res.DrawableLoader;

import theme.MusicTheme;

/**
 * The theme guide's banner: one page per theme, showing its background.
 */
public class ThemeBannerAdapter extends BannerAdapter<MusicTheme, ThemeBannerAdapter.Holder> {

    public ThemeBannerAdapter(List<MusicTheme> themes) {
        super(themes);
    }

    @Override
    public Holder onCreateHolder(ViewGroup parent, int viewType) {
        // No layout file is used; the page is just the image, sized to fill the banner and
        // center-cropped so the background covers it without distortion.
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(image);
    }

    /**
     * The holder's itemView is always the ImageView built in onCreateHolder, so the cast holds.
     */
    @Override
    public void onBindView(Holder holder, MusicTheme theme, int position, int size) {
        ((ImageView) holder.itemView).setImageDrawable(DrawableLoader.getDrawable(holder.itemView.getContext(), theme.getBackgroundResId()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
