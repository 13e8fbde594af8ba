/*
 * Shows the sets of ActivityMusicSetEdit from lists the activity owns. Taps add or remove a set in
 * the shared selection list and then ask the activity to update its title. gridMode picks the view
 * type and so the layout. Together with landscape, it also sets the row height reported to
 * IndexedAdapter.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.artwork.ImageOptions;
import app.common.MusicSetUtil;
import app.constant.ThemeManager;
import app.image.ArtworkLoader;
import app.popup.SortPopupHelper;
import app.util.DensityUtil;
import app.util.ScreenUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * The albums, artists, folders or genres of ActivityMusicSetEdit, as a grid or a list; a tap
 * selects a set.
 */
public class MusicSetEditAdapter extends IndexedAdapter<MusicSetEditAdapter.SetHolder> {
    private final ActivityMusicSetEdit activity;
    private final List<MusicSet> sets;
    private final List<MusicSet> selectedSets;
    /**
     * Public and read on every bind and view type query. Changing it, through the setter or
     * directly, takes effect only when the list rebinds.
     */
    public boolean gridMode;
    private boolean landscape;

    public MusicSetEditAdapter(ActivityMusicSetEdit activity, RecyclerView recyclerView, List<MusicSet> sets, List<MusicSet> selectedSets) {
        this.activity = activity;
        this.sets = sets;
        this.selectedSets = selectedSets;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    @Override
    protected int getViewTypeHeight(int viewType) {
        if (gridMode) {
            // Grid rows are a column width plus 64 dp. Example: a 1080 px wide portrait screen at
            // 3x density gives 1080/2 + 192 = 732 px. In landscape the width is split in three.
            return ScreenUtils.getScreenWidth(activity) / (landscape ? 3 : 2) + DensityUtil.dp2px(activity, 64);
        }
        // List rows share the height SortPopupHelper gives.
        return SortPopupHelper.getItemHeight(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, 2 for grid and 1 for list; onCreateViewHolder checks for 2.
        return gridMode ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }

    @Override
    public SetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 2 ? R.layout.activity_music_set_edit_grid_item : R.layout.activity_music_set_edit_item;
        return new SetHolder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SetHolder holder, int position) {
        holder.bind(sets.get(position));
    }

    class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView title;
        private final TextView extra;
        private final ImageView select;
        private MusicSet set;

        SetHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.set_item_image);
            title = itemView.findViewById(R.id.set_item_title);
            extra = itemView.findViewById(R.id.set_item_extra);
            select = itemView.findViewById(R.id.set_item_select);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(MusicSet set) {
            this.set = set;
            // The second argument follows the mode, so grid and list covers are requested with
            // different options.
            ArtworkLoader.load(image, set, ImageOptions.create(set.getId(), gridMode));
            title.setText(MusicSetUtil.getSetPathName(set));
            // Sets with id -4 show a title from getSetTitle where the others show their song
            // count.
            extra.setText(set.getId() == -4 ? MusicSetUtil.getSetTitle(set) : MusicSetUtil.getSongCountText(set.getMusicCount()));
            select.setSelected(selectedSets.contains(set));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the set was not selected, and then it is added instead.
            if (!selectedSets.remove(set)) {
                selectedSets.add(set);
            }
            select.setSelected(selectedSets.contains(set));
            activity.updateTitle();
        }
    }
}
