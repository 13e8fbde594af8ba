/*
 * Song list for picking songs, with a text filter on title and artist. Two sets are kept apart:
 * selectedSongs holds songs given through replaceSelection, and the inherited selectedItems holds
 * the songs checked in the list. Rows for songs in selectedSongs are disabled and their mark is
 * shown faded. isAllSelected treats a song as covered when it is in either set, and
 * selectAll(true) adds the listed songs to selectedItems minus those in selectedSongs. New data
 * triggers refreshState after the base class handles it.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.common.ViewRtlUtils;
import app.musicutil.MusicListUtil;
import app.common.CommonUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;

import app.image.ArtworkLoader;
import app.popup.SortPopupHelper;
import app.theme.ColorTheme;
import app.skin.SkinColorHelper;
import app.constant.ThemeManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicSelectAdapter extends MultiSelectAdapter<Music, MusicSelectAdapter.MusicSelectHolder> {
    /**
     * Membership uses Music.equals and hashCode, as this is a HashSet.
     */
    private final Set<Music> selectedSongs = new HashSet();

    public MusicSelectAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    public boolean isSelected(Music music) {
        return this.selectedSongs.contains(music);
    }

    @Override
    public boolean matchesFilter(Music music, String filter) {
        // Only title and artist are lowercased, so a filter holding capital letters never matches;
        // a song with neither title nor artist never matches.
        return music.getTitle() != null && music.getTitle().toLowerCase().contains(filter)
                ||
                music.getArtist() != null && music.getArtist().toLowerCase().contains(filter);
    }

    public boolean isAllSelected() {
        // Returns false when nothing has been checked, even if every listed song is in
        // selectedSongs, and for a null or empty list.
        if (this.selectedItems.isEmpty() || this.items == null || this.items.isEmpty()) return false;
        for (Music music : this.items) {
            // A song counts as covered when it is preset or checked.
            if (!this.isSelected(music) && !this.isChecked(music)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public MusicSelectAdapter.MusicSelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSelectAdapter.MusicSelectHolder(this, this.inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    /**
     * Only replaces the set; rows are not refreshed here.
     */
    public void replaceSelection(List<Music> musicList) {
        this.selectedSongs.clear();
        this.selectedSongs.addAll(musicList);
    }

    /**
     * Selecting adds every listed item, then removes preset songs, so those never end up in
     * selectedItems. Deselecting removes only listed items, so checks on items not in the list are
     * kept. Rows are refreshed even when items is null.
     */
    public void selectAll(boolean select) {
        if (this.items != null) {
            Set target;
            if (select) {
                this.selectedItems.addAll(this.items);
                target = this.selectedItems;
                target.removeAll(this.selectedSongs);
            } else {
                target = this.selectedItems;
                HashSet removed = new HashSet(this.items);
                target.removeAll(removed);
            }
        }

        this.refreshState();
    }

    @Override
    protected int getViewTypeHeight(int viewType) {
        // Every row reports the same height, read from SortPopupHelper for the inflater's context,
        // whatever the view type.
        return SortPopupHelper.getItemHeight(this.inflater.getContext());
    }

    /**
     * 数据源发生变化
     */
    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Runs after the base class call, so row states are computed against the new items.
        refreshState();
    }

    /**
     * Row for one song; it reads the adapter's sets through getAdapter to show its state.
     */
    public static class MusicSelectHolder extends ItemHolder<Music> {
        private final ImageView cover;
        private final ImageView menu;
        private final TextView title;
        private final TextView artist;
        private final TextView duration;

        public MusicSelectHolder(BaseListAdapter<Music, ? extends ItemHolder<Music>> adapter, View itemView) {
            super(adapter, itemView);
            this.cover = itemView.findViewById(R.id.music_item_image);
            this.menu = itemView.findViewById(R.id.music_item_menu);
            this.menu.setClickable(false);
            this.title = itemView.findViewById(R.id.music_item_title);
            this.artist = itemView.findViewById(R.id.music_item_artist);
            this.duration = itemView.findViewById(R.id.music_item_duration);
            ViewRtlUtils.applyRtlAlignment(this.title, this.artist);
            // The theme callback tints views tagged "selectBox" with the select-box tint list and
            // returns true for that tag only, false for others.
            ThemeManager.getInstance().applyTheme(itemView, (theme, tag, target) -> applyCheckState(theme, tag, target));
        }

        private static boolean applyCheckState(ColorTheme theme, Object tag, View target) {
            // Returns true for the tag even when the view is not an ImageView, in which case
            // nothing is tinted.
            if ("selectBox".equals(tag)) {
                if (target instanceof ImageView) {
                    ImageView imageView = (ImageView) target;
                    ImageViewCompat.setImageTintList(imageView, SkinColorHelper.createSelectBoxTint(theme));
                }

                return true;
            } else {
                return false;
            }
        }

        @Override
        public void refreshState() {
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            // Preset songs get a disabled row and a selected mark at alpha 0.2; every other row is
            // enabled at full alpha with the mark following isChecked.
            if (adapter.isSelected(item)) {
                itemView.setEnabled(false);
                menu.setSelected(true);
                menu.setAlpha(0.2f);
            } else {
                itemView.setEnabled(true);
                menu.setAlpha(1.0f);

                menu.setSelected(adapter.isChecked((Music) item));
            }
        }

        @Override
        public void bindItem(Music item) {
            ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
            ArtworkLoader.load(this.cover, item, 1);
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            // Title and artist are highlighted where they match the current filter text, in the
            // theme color.
            this.title.setText(CommonUtils.highlightKeyword(item.getTitle(), adapter.getFilterText(), colorTheme.getThemeColor()));
            this.artist.setText(CommonUtils.highlightKeyword(item.getArtist(), adapter.getFilterText(), colorTheme.getThemeColor()));
            // Duration is made visible on every bind and formatted by MusicListUtil.formatTime.
            this.duration.setVisibility(View.VISIBLE);
            this.duration.setText(MusicListUtil.formatTime(item.getDuration()));
        }
    }
}
