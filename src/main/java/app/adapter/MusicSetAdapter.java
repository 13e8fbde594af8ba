/*
 * Filterable list of music sets drawn with the song-row layout, with its duration and menu views
 * hidden. Every row has view type 2 and the same height, so the offset calculation asks for the
 * height once. Filtering matches on the lowercased set name, and each row highlights the current
 * filter text in the theme color.
 */
package app.adapter;

import app.util.FileUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.MusicSetUtil;
import app.common.ViewRtlUtils;
import app.common.CommonUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.MusicSet;

import app.image.ArtworkLoader;
import app.popup.SortPopupHelper;
import app.theme.ColorTheme;
import app.constant.ThemeManager;

public class MusicSetAdapter extends FilterableListAdapter<MusicSet, MusicSetAdapter.MusicSetHolder> {
    public MusicSetAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);

    }

    @Override
    protected int getViewTypeHeight(int viewType) {
        return SortPopupHelper.getItemHeight(this.inflater.getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type makes the height cache in OffsetCalculator.compute hold one entry
        // for the whole list.
        return 2;
    }

    @Override
    public boolean matchesFilter(MusicSet item, String filterText) {
        // Sets without a name never match; only the name is lowercased, so a filter holding
        // capital letters never matches.
        return item.getName() != null && item.getName().toLowerCase().contains(filterText);
    }

    @Override
    public MusicSetAdapter.MusicSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSetAdapter.MusicSetHolder(this, this.inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    public static class MusicSetHolder extends BaseListAdapter.ItemHolder<MusicSet> {
        private final ImageView cover;
        private final ImageView menu;
        private final TextView title;
        private final TextView artist;


        public MusicSetHolder(BaseListAdapter<MusicSet, ? extends BaseListAdapter.ItemHolder<MusicSet>> adapter, View itemView) {
            super(adapter, itemView);
            this.cover = itemView.findViewById(R.id.music_item_image);
            this.menu = itemView.findViewById(R.id.music_item_menu);
            this.menu.setClickable(false);
            this.title = itemView.findViewById(R.id.music_item_title);
            this.artist = itemView.findViewById(R.id.music_item_artist);
            ViewRtlUtils.applyRtlAlignment(title, artist);
            // The layout is shared with song rows, so the duration and menu views are hidden here
            // as sets show neither.
            itemView.findViewById(R.id.music_item_duration).setVisibility(View.GONE);
            ImageView menu = this.menu;
            menu.setVisibility(View.GONE);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        /**
         * Empty because set rows carry no selection state.
         */
        @Override
        public void refreshState() {
        }

        @Override
        public void bindItem(MusicSet item) {
            ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
            ArtworkLoader.load(this.cover, item, 1);
            MusicSetAdapter adapter = (MusicSetAdapter) getAdapter();
            // For sets with id -6, the title is FileUtil.getFileName of the name and the second
            // line shows the full name, both highlighted. Other sets show the highlighted name and
            // the text from MusicSetUtil.getSetTitle.
            if (item.getId() == -6) {
                this.title.setText(CommonUtils.highlightKeyword(FileUtil.getFileName(item.getName()), adapter.getFilterText(), colorTheme.getThemeColor()));
                this.artist.setText(CommonUtils.highlightKeyword(item.getName(), adapter.getFilterText(), colorTheme.getThemeColor()));
            } else {
                this.title.setText(CommonUtils.highlightKeyword(item.getName(), adapter.getFilterText(), colorTheme.getThemeColor()));
                this.artist.setText(MusicSetUtil.getSetTitle(item));
            }
        }
    }
}
