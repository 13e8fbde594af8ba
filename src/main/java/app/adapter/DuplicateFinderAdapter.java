/*
 * Lists groups of duplicate music as sections. Each DuplicateGroup is a header showing its first
 * track, and when expanded its tracks appear below it as numbered children. Selection lives in the
 * DuplicateViewModel: a child click asks it to flip that track's selection, and
 * refreshSelectionStates sends an "updateState" payload so child rows reread their selected state
 * without a full bind. A header click flips the group's expanded flag and reports the inserted or
 * removed child range, so the flat positions stay in step. setGroups replaces the list and calls
 * refresh.
 */
package app.adapter;

import app.util.DateUtil;
import app.util.FileUtil;
import app.util.ListUtils;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.empty.DuplicateViewModel;

import com.prisario.music.entity.Music;

import java.util.List;

import music.list.SectionedAdapter;
import app.model.DuplicateGroup;
import app.image.ArtworkLoader;
import app.constant.ThemeManager;

public class DuplicateFinderAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private List<DuplicateGroup> groups;
    private final DuplicateViewModel selector;

    public DuplicateFinderAdapter(LayoutInflater inflater, DuplicateViewModel selector) {
        this.inflater = inflater;
        this.selector = selector;
    }

    // Collapsed groups show no children.
    @Override
    public int getSectionItemCount(int section) {
        // group.size() still gives the real track count while collapsed; only the reported count
        // drops to 0. The header click relies on this when it notifies the change.
        DuplicateGroup group = groups.get(section);
        if (!group.isExpanded()) {
            return 0;
        }
        return group.size();
    }

    @Override
    public int getSectionCount() {
        return ListUtils.size(groups);
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int section, int position,
                           List<Object> payloads) {
        // position here is the index within the section. It picks the track from the group and
        // also gives the number shown in the row.
        DuplicateGroup group = groups.get(section);
        ((ChildHolder) holder).bind(group.getMusic(position), position);
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        DuplicateGroup group = groups.get(section);
        ((GroupHolder) holder).bind(group);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new ChildHolder(
                inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new GroupHolder(
                inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    public void refreshSelectionStates() {
        // Every flat row gets the payload, headers included; header rows ignore it in
        // onBindViewHolder.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        // Header holders that receive this payload do nothing and keep their current content.
        if (payloads.contains("updateState")) {
            if (holder instanceof ChildHolder) {
                ((ChildHolder) holder).updateMenuState();
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public void setGroups(List<DuplicateGroup> groups) {
        this.groups = groups;
        refresh();
    }

    private final class ChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Music music;
        private final TextView numberView;
        private final ImageView menuView;
        private final TextView titleView;
        private final TextView artistView;

        public ChildHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.music_item_number);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(Music music, int position) {
            this.music = music;
            // Children show the file name taken from the track's path, with the formatted duration
            // in the artist view, while the header shows the track title.
            titleView.setText(FileUtil.getFileName(music.getPath()));
            artistView.setText(DateUtil.formatTime(music.getDuration(), null));
            // position is 0-based within the group, so the first child shows "1".
            numberView.setText(String.valueOf(position + 1));
            updateMenuState();
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void updateMenuState() {
            menuView.setSelected(selector.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // This only updates the view model. The menu view changes on the next bind or the next
            // updateMenuState call, for example after refreshSelectionStates.
            selector.setSelected(music, !menuView.isSelected());
        }
    }

    private final class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private DuplicateGroup group;
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView infoView;
        private final ImageView menuView;

        public GroupHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            infoView = itemView.findViewById(R.id.music_item_artist);
            menuView = itemView.findViewById(R.id.music_item_menu);
            itemView.setOnClickListener(this);
        }

        /**
         * Scrolls only when the RecyclerView uses a LinearLayoutManager and position lies below
         * the last completely visible row. For example, with rows 0 to 7 fully visible, expanding
         * a header at 7 gives position 8, which triggers scrollToPosition(8).
         */
        private void scrollToPositionIfHidden(ViewParent parent, int position) {
            if (!(parent instanceof RecyclerView)) {
                return;
            }
            RecyclerView recyclerView = (RecyclerView) parent;
            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            if (position <=
                    layoutManager.findLastCompletelyVisibleItemPosition()) {
                return;
            }
            layoutManager.scrollToPosition(position);
        }

        void bind(DuplicateGroup group) {
            this.group = group;
            Music music = group.getFirst();
            titleView.setText(music.getTitle());
            // The info line is the first track's size as formatted by Formatter.formatFileSize,
            // followed by a space and its artist.
            infoView.setText(Formatter.formatFileSize(infoView.getContext(), music.getSize()));
            infoView.append(" " + music.getArtist());
            ArtworkLoader.load(albumView, music, 4);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        // Toggles the group and inserts or removes its children below it.
        @Override
        public void onClick(View v) {
            boolean expanded = !group.isExpanded();
            group.setExpanded(expanded);
            int children = group.size();
            // A group with no tracks changes only its flag; nothing is notified, because no rows
            // appear or vanish.
            if (children > 0) {
                // The cache is cleared after the expanded flag changes and before RecyclerView is
                // told about the new rows.
                clearCache();
                // Children start right after the header. For example, a header at adapter position
                // 5 with 3 tracks inserts or removes positions 6 to 8.
                int position = getAdapterPosition() + 1;
                if (expanded) {
                    notifyItemRangeInserted(position, children);
                    scrollToPositionIfHidden(itemView.getParent(), position);
                } else
                    notifyItemRangeRemoved(position, children);
            }
        }
    }
}
