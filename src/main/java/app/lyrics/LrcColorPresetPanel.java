/*
 * Horizontal list of fixed lyric color presets. Picking a preset applies its colors to a LyricView
 * and sets the text-size and alpha seek bars. Each preset's normal and highlight colors come from
 * its two 0..100 values via ColorUtils.interpolateColor over the DeskLrcView color arrays. The
 * chosen position is saved in MusicPreferences. restorePreset reads it back, applies it and
 * scrolls to it. presetIndex is shared by the holders, which draw the check mark, and by the load
 * and restore methods.
 */
package app.lyrics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.model.lrc.desk.DeskLrcView;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import app.common.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

public class LrcColorPresetPanel {
    private LyricView lrcView;
    private SeekBar textSizeBar;
    private SeekBar alphaBar;
    private List<ColorPreset> presets;
    private int presetIndex = -1;
    private LinearLayoutManager layoutManager;
    private PresetAdapter adapter;

    public LrcColorPresetPanel(Context context, RecyclerView recyclerView,
                               LyricView lyricView, SeekBar textSizeSeekBar, SeekBar alphaSeekBar) {
        this.presets = createPresets();
        this.lrcView = lyricView;
        this.textSizeBar = textSizeSeekBar;
        this.alphaBar = alphaSeekBar;
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        layoutManager = new LinearLayoutManager(context, 0, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new PresetAdapter(LayoutInflater.from(context));
        // Item ids equal positions, which holds because the preset list never changes after
        // construction.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each entry is an (alpha, textSize) pair in 0..100. They fix both the seek bar positions and
     * the interpolated colors.
     */
    private List<ColorPreset> createPresets() {
        List<ColorPreset> presets = new ArrayList<ColorPreset>();
        presets.add(new ColorPreset(19, 28));
        presets.add(new ColorPreset(46, 100));
        presets.add(new ColorPreset(52, 10));
        presets.add(new ColorPreset(87, 32));

        presets.add(new ColorPreset(17, 13));
        presets.add(new ColorPreset(33, 4));
        presets.add(new ColorPreset(16, 38));
        presets.add(new ColorPreset(42, 100));

        presets.add(new ColorPreset(70, 100));
        presets.add(new ColorPreset(53, 28));
        presets.add(new ColorPreset(96, 51));
        presets.add(new ColorPreset(32, 37));

        presets.add(new ColorPreset(16, 100));
        presets.add(new ColorPreset(33, 92));
        presets.add(new ColorPreset(84, 12));
        return presets;
    }

    private class ColorPreset {
        public int alpha;
        public int textSize;
        public int normalColor;
        public int highlightColor;

        public ColorPreset(int alpha, int textSize) {
            this.alpha = alpha;
            this.textSize = textSize;
            // The normal color is read at alpha/100 along NORMAL_COLORS. The highlight color is
            // read at textSize/100 along CURRENT_COLORS.
            normalColor = ColorUtils.interpolateColor(DeskLrcView.NORMAL_COLORS, alpha / 100f);
            highlightColor = ColorUtils.interpolateColor(DeskLrcView.CURRENT_COLORS, textSize / 100f);
        }
    }

    private class PresetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ColorPreset preset;
        private int position;
        private ImageView colorImage;
        private ImageView checkBox;

        public PresetHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.itemImage);
            checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(this);
        }

        /**
         * The swatch shows the highlight color on its top half and the normal color on its bottom
         * half. The check mark is visible only on the row matching presetIndex.
         */
        public void bind(ColorPreset preset, int i) {
            this.preset = preset;
            position = i;
            colorImage.setImageDrawable(new SplitCircleDrawable(preset.highlightColor,
                    preset.normalColor));
            checkBox.setVisibility(presetIndex == i ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            presetIndex = position;
            MusicPreferences.getInstance().setDeskLrcPresetColorPosition(position);
            applyPreset(preset);
            adapter.notifyDataSetChanged();
        }
    }

    private class PresetAdapter extends RecyclerView.Adapter<PresetHolder> {
        private final LayoutInflater inflater;

        public PresetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(PresetHolder holder, int position) {
            holder.bind(presets.get(position), position);
        }

        @Override
        public PresetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PresetHolder(inflater.inflate(R.layout.layout_desk_lrc_preset_color_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Each seek bar's thumb takes the color that pairs with it: the highlight color for text size
     * and the normal color for alpha.
     */
    private void applyPreset(ColorPreset preset) {
        lrcView.setNormalTextColor(preset.normalColor);
        lrcView.setCurrentTextColor(preset.highlightColor);
        textSizeBar.setProgress(preset.textSize);
        alphaBar.setProgress(preset.alpha);
        textSizeBar.setThumbColor(preset.highlightColor);
        alphaBar.setThumbColor(preset.normalColor);
    }

    /**
     * A saved position outside the preset range, including the -1 default, only refreshes the list
     * and applies nothing.
     */
    public void restorePreset() {
        loadSelectedPreset();
        if (presetIndex >= 0 && presetIndex < presets.size()) {
            applyPreset(presets.get(presetIndex));
            layoutManager.scrollToPositionWithOffset(presetIndex, 0);
        }
    }

    public void loadSelectedPreset() {
        presetIndex = MusicPreferences.getInstance().getDeskLrcPresetColorPosition();
        adapter.notifyDataSetChanged();
    }
}
