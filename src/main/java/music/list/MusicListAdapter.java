/*
 * Shows music search results as collapsible sections: each Section has a header row, followed by
 * its visible track or set rows while the section is selected. filter() rebuilds the visible
 * sections from the ones given to setSections and redraws the whole list, while toggling a
 * header's select box inserts or removes only that section's rows. Position mapping and caching
 * come from SectionedAdapter, so every change to section contents or selection must clear its
 * cache before notifying. Rows highlight the current keyword and mark the playing track.
 */
package music.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.CommonUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SelectBox;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;

import app.image.ArtworkLoader;
import app.artwork.ImageOptions;

import app.util.FileUtil;
import app.util.ListUtils;

public class MusicListAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
    private String keyword;
    /**
     * Sections that kept at least one item after the last filter; their positions in this list are
     * the section indexes the base class works with.
     */
    private final List<Section> visibleSections;
    /**
     * Full, unfiltered list from the caller; getSections hands back this same reference.
     */
    private List<Section> sections;
    private ItemClickListener clickListener;

    private LayoutInflater inflater;

    private ColorTheme themeConfig;

    private int playingColor;
    private int titleColor;
    private int artistColor;

    /**
     * Playing, title and artist colors are read from the theme once here and kept for the
     * adapter's lifetime.
     */
    public MusicListAdapter(Activity activity) {
        this.inflater = activity.getLayoutInflater();
        this.visibleSections = new ArrayList<>();
        this.themeConfig = ThemeManager.getInstance().getTheme();
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        this.playingColor = ThemeManager.getInstance().getTheme().getThemeColor();
        this.titleColor = theme.getTextColor();
        this.artistColor = theme.getSecondaryTextColor();
    }

    /**
     * The cache is cleared first because the section's selection has already changed, so cached
     * positions and counts are stale. Rows start one past the header: with a selected section 0 of
     * 3 items, section 1's rows start at (1 + 3) + 1 = 5. The whole visible count is inserted or
     * removed, which matches what getSectionItemCount now reports.
     */
    private void refreshSection(int section, boolean selected) {
        this.clearCache();
        int itemCount = this.visibleSections.get(section).getVisibleCount();
        if (itemCount > 0) {
            int start = this.getSectionStart(section) + 1;
            if (selected) {
                this.notifyItemRangeInserted(start, itemCount);
            } else {
                this.notifyItemRangeRemoved(start, itemCount);
            }
        }
    }

    @Override
    public int getSectionItemCount(int sectionIndex) {
        // A collapsed section contributes no rows, leaving only its header.
        return this.visibleSections.get(sectionIndex).isSelected() ? this.visibleSections.get(sectionIndex).getVisibleCount() : 0;
    }

    @Override
    public int getSectionCount() {
        return ListUtils.size(this.visibleSections);
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder viewHolder, int section, int position, List<Object> payloads) {
        MusicViewHolder holder = (MusicViewHolder) viewHolder;
        Section sec = this.visibleSections.get(section);
        // With a payload only the play-state indicator is refreshed; otherwise the row is fully
        // rebound. bind receives the section index in its position slot and the in-section
        // position in its index slot.
        if (ListUtils.size(payloads) > 0) {
            holder.updatePlayState();
        } else {
            holder.bind(sec, sec.getItem(position), section, position);
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder, int section, List<Object> payloads) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        // A header bound with a payload is left as it is.
        if (ListUtils.size(payloads) <= 0) {
            holder.bind(this.visibleSections.get(section), section);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new MusicViewHolder(this.inflater.inflate(R.layout.fragment_music_list_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(this.inflater.inflate(R.layout.fragment_search_header_item, parent, false));
    }

    public List<Section> getSections() {
        return this.sections;
    }

    /**
     * Re-runs the current keyword so new data appears already filtered; until a keyword is set it
     * is null, which Section treats as showing everything.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
        this.filter(this.keyword);
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Rebuilds each Section's visible items in place, so the caller's Section objects change too.
     * Sections with no match are dropped, header included, and the keyword reaches the items'
     * matching unchanged. refresh then clears the position cache and redraws all rows.
     */
    public void filter(String keyword) {
        this.keyword = keyword;
        this.visibleSections.clear();
        if (this.sections != null) {
            for (Section section : this.sections) {
                section.filter(this.keyword);
                if (section.getVisibleCount() > 0) {
                    this.visibleSections.add(section);
                }
            }
        }

        this.refresh();
    }

    public interface ItemClickListener {
        void onItemClick(View view, MusicListItem item);
    }

    /**
     * Both the whole row and its menu icon report to the same listener, which can tell them apart
     * by the clicked view.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView;
        private TextView titleView;
        private TextView artistView;
        private ImageView menuView;
        private TextView durationView;
        private Section section;
        private int position;
        private int index;
        private MusicListItem item;
        private PlayStateView stateView;

        public MusicViewHolder(View view) {
            super(view);
            this.albumView = view.findViewById(R.id.music_item_album);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            this.menuView = view.findViewById(R.id.music_item_menu);
            this.durationView = view.findViewById(R.id.music_item_duration);
            this.stateView = view.findViewById(R.id.music_item_state);
            this.stateView.setVisibility(View.GONE);
            view.setOnClickListener(this);
            this.menuView.setOnClickListener(this);
        }

        /**
         * Track rows get a highlighted title and artist, a formatted duration and artwork. Set
         * rows get a plain description, no duration, and a placeholder chosen by whether the set
         * is a folder. The casts rely on isMusic being true for MusicItem and false for
         * MusicSetItem.
         */
        public void bind(Section section, MusicListItem item, int position, int index) {
            this.position = position;
            this.index = index;
            this.section = section;
            this.item = item;
            this.titleView.setText(CommonUtils.highlightKeyword(item.getName(), keyword, themeConfig.getThemeColor()));
            if (this.item.isMusic()) {
                this.artistView.setText(CommonUtils.highlightKeyword(item.getDescription(), keyword, themeConfig.getThemeColor()));
                Music music = ((MusicItem) this.item).getMusic();
                this.durationView.setText(MusicListUtil.formatTime(music.getDuration()));
                ArtworkLoader.load(this.albumView, music, ImageOptions.create(-1, false));
            } else {
                this.artistView.setText(item.getDescription());
                MusicSet musicSet = ((MusicSetItem) this.item).getMusicSet();
                this.durationView.setText("");
                ImageView target;
                int placeholder;
                // Sets with id -6 are folders
                if (musicSet.getId() == -6) {
                    target = this.albumView;
                    placeholder = ImageOptions.forFolder(FileUtil.getFolderType(musicSet.getName()));
                } else {
                    target = this.albumView;
                    placeholder = ImageOptions.create(musicSet.getId(), false);
                }

                ArtworkLoader.load(target, musicSet, placeholder);
            }

            // Play state is applied last so a recycled holder never keeps the previous row's
            // colors or indicator.
            this.updatePlayState();
        }

        public void updatePlayState() {
            // The playing track shows the state view in place of its duration, and INVISIBLE keeps
            // the duration's space so the row layout does not shift. Every other row gets the
            // normal colors back because holders are reused.
            if (this.item.isMusic() && ((MusicItem) this.item).getMusic().equals(AudioController.getInstance().getCurrentMusic())) {
                int color = ThemeManager.getInstance().getTheme().getThemeColor();
                this.stateView.setVisibility(View.VISIBLE);
                this.durationView.setVisibility(View.INVISIBLE);
                this.stateView.setColor(color);
                this.titleView.setTextColor(playingColor);
                this.artistView.setTextColor(playingColor);
            } else {
                this.titleView.setTextColor(titleColor);
                this.artistView.setTextColor(artistColor);
                this.stateView.setVisibility(View.GONE);
                this.durationView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is set.
            if (clickListener != null) {
                clickListener.onItemClick(v, this.item);
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements SelectBox.SelectChangedListener {
        private SelectBox selectBox;
        private TextView titleView;
        private Section section;
        private int position;

        public HeaderViewHolder(View view) {
            super(view);
            this.selectBox = view.findViewById(R.id.music_item_expanded);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.selectBox.setOnSelectChangedListener(this);
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean isChecked, boolean checked) {
            // Only when the first flag is set does the section take the second flag as its new
            // selection; its rows are then inserted or removed through refreshSection, using the
            // section index saved at bind.
            if (isChecked) {
                this.section.setSelected(checked);
                refreshSection(this.position, this.section.isSelected());
            }
        }

        public void bind(Section section, int position) {
            this.section = section;
            this.position = position;
            // An empty section gets a disabled, unselected box so it cannot be expanded.
            boolean listNotEmpty = section.getVisibleCount() > 0;
            this.selectBox.setSelected(listNotEmpty && section.isSelected());
            // setText with an int looks up a string resource, so section ids must be string
            // resource ids.
            this.titleView.setText(section.getSectionId());
            this.selectBox.setEnabled(listNotEmpty);
        }
    }

}
