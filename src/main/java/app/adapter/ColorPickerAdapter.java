/*
 * Shows a fixed array of colors as circular swatches and marks the one equal to selectedColor with
 * a stroked background. setSelectedColor sends an "updateState" payload to every row, so holders
 * only redraw their selection background, while a full bind draws the circle and then the
 * selection. Clicks pass the swatch's color and position to the optional listener. The adapter
 * does not change selectedColor on a click, so the caller must call setSelectedColor to move the
 * mark.
 */
package app.adapter;

import app.util.DensityUtil;
import app.util.DrawableUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import java.util.List;

import listener.ItemClickListener;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int[] colors;
    /**
     * Compared by exact int equality with each swatch color. It holds the int default 0 until
     * setSelectedColor is called.
     */
    private int selectedColor;
    private ItemClickListener<Integer> listener;
    private final Context context;

    public ColorPickerAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        // Every row is notified, not just the old and new selection, because the adapter keeps no
        // record of which position was selected before.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setColorClickListener(ItemClickListener<Integer> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ColorHolder) holder).bind(colors[position]);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        // Rows notified with "updateState" only redraw their selection background. Without that
        // payload, the default path calls the two-argument overload and redraws the whole swatch.
        if (payloads.contains("updateState")) {
            ((ColorHolder) holder).updateSelection();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return new ColorHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.activity_sbar_lyric_color_item,
                        parent,
                        false
                )
        );
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private int color;

        public ColorHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        void bind(int color) {
            this.color = color;
            // createCircle gets 4 dp converted to pixels for the current display density, plus the
            // swatch color.
            Drawable d = DrawableUtils.createCircle(DensityUtil.dp2px(context, 4), color);
            imageView.setImageDrawable(d);
            updateSelection();

        }

        void updateSelection() {
            if (selectedColor == color) {
                // The selected background uses the swatch color and a fixed translucent white,
                // with sizes of 4 dp and 2 dp converted to pixels.
                Drawable b = DrawableUtils.createStrokeDrawable(
                        DensityUtil.dp2px(context, 4),
                        DensityUtil.dp2px(context, 2),
                        color,
                        0x33ffffff
                );
                imageView.setBackground(b);
            } else {
                // Unselected swatches get an explicit transparent background, so a recycled holder
                // drops the stroke it had while bound to the selected color.
                imageView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The listener receives the color value itself, not an index into colors.
                listener.onItemClick(color, v, getAdapterPosition());
            }
        }
    }

}
