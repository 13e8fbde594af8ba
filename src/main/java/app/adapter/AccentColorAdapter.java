/*
 * Shows a fixed palette of colors as round swatches, followed by one extra swatch filled with a
 * sweep gradient that stands for a custom color. The selected palette position is kept in
 * selectedIndex. It is set either by setSelectedColor or by tapping a swatch, and every rebind
 * reads it. A palette row is checked when its position equals selectedIndex, and the custom row is
 * checked whenever selectedIndex is -1. Taps go to AccentColorListener; a tap on the custom swatch
 * only notifies and leaves the selection as it is.
 */
package app.adapter;

import util.ArrayUtil;
import app.util.ViewUtils;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

public class AccentColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Palette colors; positions 0 to colors.length - 1 map to this array, and the position after
     * them is the custom swatch.
     */
    private final int[] colors;
    private final LayoutInflater inflater;
    private AccentColorListener listener;
    /**
     * Index into colors of the selected swatch; -1, the starting value, means no palette swatch is
     * selected, which checks the custom swatch.
     */
    private int selectedIndex = -1;

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setListener(AccentColorListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int selectedColor) {
        // When the lookup yields -1, the custom swatch becomes the checked one.
        this.selectedIndex = ArrayUtil.indexOf(colors, selectedColor);
        // A full rebind is used because both the previously selected row and the newly selected
        // row change.
        this.notifyDataSetChanged();
    }

    public int getItemCount() {
        return colors.length + 1; // 最后一个位置留给自定义颜色（渐变图标）
    }

    /**
     * Only the last position gets view type 2; the rest use the default type 0 from
     * RecyclerView.Adapter. With 8 colors the count is 9 and position 8 is the custom swatch.
     */
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 2 : super.getItemViewType(position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        // selected starts true and is cleared below when this row does not match the current
        // selection.
        boolean selected = true;
        if (itemViewType == 2) {
            CustomColorHolder customHolder = (CustomColorHolder) holder;
            if (this.selectedIndex != -1) {
                selected = false;
            }
            customHolder.setChecked(selected);
            return;
        }

        ColorHolder viewHolder = (ColorHolder) holder;
        // Positions that reach this line are below colors.length, since only the last position has
        // type 2.
        int color = colors[position];
        if (this.selectedIndex != position) {
            selected = false;
        }
        viewHolder.bind(color, selected);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holders inflate the same item layout; the view type only chooses which holder wires
        // it up.
        return viewType == 2 ? new CustomColorHolder(this.inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false)) : new ColorHolder(this.inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
    }

    public interface AccentColorListener {
        void onColorSelected(int color);

        void onCustomColorClick();
    }

    private final class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorImage;
        private int color;
        private final ImageView selectImage;

        public ColorHolder(View itemView) {
            super(itemView);
            this.colorImage = itemView.findViewById(R.id.accent_color_image);
            this.selectImage = itemView.findViewById(R.id.accent_color_select);
            this.colorImage.setOnClickListener(this);
            // The selection mark gets an oval background in a fixed color, built once per holder
            // rather than on each bind.
            GradientDrawable selectBg = new GradientDrawable();
            selectBg.setShape(GradientDrawable.OVAL);
            selectBg.setColor(218103808);
            ViewUtils.setBackground(this.selectImage, selectBg);
        }

        public void bind(int color, boolean selected) {
            // Stored so onClick can report the color this holder was last bound to.
            this.color = color;
            GradientDrawable colorBg = new GradientDrawable();
            colorBg.setShape(GradientDrawable.OVAL);
            colorBg.setColor(color);
            this.colorImage.setImageDrawable(colorBg);
            ViewUtils.setHidden(this.selectImage, !selected);
        }

        public void onClick(View v) {
            // Selection moves to this row and all rows are rebound before the listener is told.
            // For a holder without a position, getAdapterPosition returns RecyclerView.NO_POSITION
            // (-1), the value this adapter reads as the custom swatch.
            AccentColorAdapter.this.selectedIndex = getAdapterPosition();
            AccentColorAdapter.this.notifyDataSetChanged();
            if (AccentColorAdapter.this.listener != null) {
                AccentColorAdapter.this.listener.onColorSelected(this.color);
            }
        }
    }

    private final class CustomColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorImage;
        private final ImageView selectImage;

        public CustomColorHolder(View itemView) {
            super(itemView);
            this.colorImage = itemView.findViewById(R.id.accent_color_image);
            this.selectImage = itemView.findViewById(R.id.accent_color_select);
            this.colorImage.setOnClickListener(this);
            GradientDrawable colorBg = new GradientDrawable();
            colorBg.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            colorBg.setShape(GradientDrawable.OVAL);
            // The first and last stops hold the same value, so the sweep ends on the color it
            // starts with.
            int[] colors = new int[]{-324369, -76262, -14090732, -16319503, -10972674, -257560, -324369};
            colorBg.setColors(colors);
            this.colorImage.setImageDrawable(colorBg);
            this.colorImage.setOnClickListener(this);
            GradientDrawable selectBg = new GradientDrawable();
            selectBg.setShape(GradientDrawable.OVAL);
            selectBg.setColor(218103808);
            ViewUtils.setBackground(this.selectImage, selectBg);
        }

        public void setChecked(boolean checked) {
            ViewUtils.setHidden(this.selectImage, !checked);
        }

        public void onClick(View v) {
            // selectedIndex is not changed here, so the custom swatch is checked only while
            // selectedIndex is -1, for example after setSelectedColor yields -1.
            if (AccentColorAdapter.this.listener != null) {
                AccentColorAdapter.this.listener.onCustomColorClick();
            }
        }
    }
}
