/*
 * Shows theme thumbnails as square ImageViews built in code. The selected position is stored only
 * here. setSelectedPosition rebinds every row so the old ring goes and the new one appears, while
 * a tap only reports the theme to the listener.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.res.DrawableLoader;
import app.util.DensityUtil;

import listener.ItemClickListener;

import theme.MusicTheme;

/**
 * The theme guide's row of small theme pictures; the selected one is ringed in its theme colour.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.Holder> {
    private final Context context;
    private final List<MusicTheme> themes;
    private ItemClickListener<MusicTheme> listener;
    /**
     * Starts at 0, so the first theme is ringed until set.
     */
    private int selectedPosition;

    public ThemeListAdapter(Context context, List<MusicTheme> themes) {
        this.context = context;
        this.themes = themes;
    }

    public void setOnItemClickListener(ItemClickListener<MusicTheme> listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // Example: if dp2px gives 168 px, each side gets a 21 px margin and 10 px padding (168/16
        // by integer division). The padding leaves room for the ring.
        int size = DensityUtil.dp2px(context, 56);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        image.setLayoutParams(params);
        image.setPadding(size / 16, size / 16, size / 16, size / 16);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MusicTheme theme = themes.get(position);
        ImageView image = (ImageView) holder.itemView;
        image.setImageDrawable(DrawableLoader.getDrawable(context, theme.getBackgroundResId()));
        // A new drawable per bind, so rows never share one stroke colour.
        GradientDrawable ring = new GradientDrawable();
        // Colour 0 is fully transparent, so other rows keep the same stroke width without showing
        // a ring and no row shifts.
        ring.setStroke(DensityUtil.dp2px(context, 2), position == selectedPosition ? theme.getThemeColor() : 0);
        image.setBackground(ring);
        image.setOnClickListener(v -> {
            if (listener != null) {
                // Uses the holder's current position rather than the captured one, which can go
                // stale after changes.
                listener.onItemClick(theme, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes == null ? 0 : themes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
