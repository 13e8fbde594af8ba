/*
 * Row 0 is always the "new playlist" row and playlist i sits at row i + 1, so an empty list still
 * shows one row. The selection is a set the caller can read or replace. Each change rebinds rows
 * and tells the callback whether to show the add button. Tapping the first row opens
 * NewPlaylistDialog for adding to a set.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.ImageOptions;
import app.common.MusicSetUtil;
import app.constant.ThemeManager;
import app.dialog2.NewPlaylistDialog;
import app.image.ArtworkLoader;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The playlists songs can be added to, under a "new playlist" row. A tap selects a playlist; a
 * playlist that holds all the songs already is shown disabled.
 */
public class PlaylistSelectAdapter extends RecyclerView.Adapter<PlaylistSelectAdapter.SetHolder> {
    private final LayoutInflater inflater;
    private final List<MusicSet> sets = new ArrayList<>();
    /**
     * Not final, because setSelectedSets swaps in the caller's set itself rather than a copy.
     */
    private Set<MusicSet> selectedSets = new HashSet<>();
    private Callback callback;

    public PlaylistSelectAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setData(List<MusicSet> list) {
        sets.clear();
        sets.addAll(list);
        notifyDataSetChanged();
        // The button follows the selection, which setData leaves as it was.
        updateAddButton();
    }

    public Set<MusicSet> getSelectedSets() {
        // Returns the adapter's own set, so changes the caller makes show at the next bind.
        return selectedSets;
    }

    public void setSelectedSets(Set<MusicSet> selectedSets) {
        this.selectedSets = selectedSets;
        notifyDataSetChanged();
        updateAddButton();
    }

    /**
     * A playlist not listed yet (one just made) is selected and the list reloads to show it.
     */
    public void toggleSet(MusicSet set) {
        if (!selectedSets.remove(set)) {
            selectedSets.add(set);
        }
        // Rebinding is enough only when the playlist is already a row; otherwise the callback must
        // reload the list to show it.
        if (sets.contains(set)) {
            notifyDataSetChanged();
        } else if (callback != null) {
            callback.refreshSets();
        }
        updateAddButton();
    }

    private void updateAddButton() {
        if (callback != null) {
            callback.updateAddButton(selectedSets.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for "new playlist".
        return sets.size() + 1;
    }

    @Override
    public SetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SetHolder(inflater.inflate(R.layout.activity_music_add_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SetHolder holder, int position) {
        // Row 0 binds null; row 3 shows sets.get(2).
        holder.bind(position == 0 ? null : sets.get(position - 1));
    }

    public interface Callback {
        void refreshSets();

        /**
         * The add button's visibility (View.VISIBLE once a playlist is selected).
         */
        void updateAddButton(int visibility);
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

        /**
         * null binds the "new playlist" row.
         */
        void bind(MusicSet set) {
            this.set = set;
            if (set == null) {
                image.setImageResource(R.drawable.vector_add);
                title.setText(R.string.list_new);
                extra.setVisibility(View.GONE);
                select.setVisibility(View.GONE);
                // Holders are recycled between the two kinds of row, so the first row resets any
                // state a disabled playlist may have left.
                itemView.setEnabled(true);
                itemView.setAlpha(1f);
                return;
            }
            // Status "disabled" alone disables the row; any other value, null included, leaves it
            // enabled.
            boolean disabled = "disabled".equals(set.getStatus());
            ArtworkLoader.load(image, set, ImageOptions.create(set.getId(), false));
            title.setText(set.getName());
            extra.setText(MusicSetUtil.getSongCountText(set.getMusicCount()));
            extra.setVisibility(View.VISIBLE);
            select.setVisibility(View.VISIBLE);
            select.setSelected(selectedSets.contains(set));
            // A disabled view does not run its click listener, so such a playlist cannot be
            // toggled by a tap.
            itemView.setEnabled(!disabled);
            itemView.setAlpha(disabled ? 0.4f : 1f);
        }

        @Override
        public void onClick(View v) {
            if (set == null) {
                // Casting the inflater's context requires the adapter to be built with an inflater
                // from a FragmentActivity.
                NewPlaylistDialog.newInstanceForTarget(NewPlaylistDialog.ADD_TO_SET)
                        .show(((FragmentActivity) inflater.getContext()).getSupportFragmentManager(), null);
            } else {
                toggleSet(set);
            }
        }
    }
}
