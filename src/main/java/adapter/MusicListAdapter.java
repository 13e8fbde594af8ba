/*
 * Keeps its own copy of the song list plus a LinkedHashSet of the selected songs. Rows read that
 * set when bound and flip it when tapped. Every path that changes the set ends in notifySelection,
 * so a caller can drive a counter or button from the listener alone. A new list keeps selected
 * only the songs that compare equal to ones in it.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.adapter.SelectionListener;
import app.artwork.ImageOptions;
import app.constant.ThemeManager;
import app.image.ArtworkLoader;

/**
 * The songs of a set with a select box on each row; a tap on a row selects it. The listener hears
 * the selected count after every change. Covers (with the set's placeholder) are shown when
 * showArtwork.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {
    private final LayoutInflater inflater;
    private final MusicSet musicSet;
    private final boolean showArtwork;
    /**
     * Own copy of the shown songs, so later changes to a list passed to setMusics don't reach the
     * rows.
     */
    private final List<Music> musics = new ArrayList<>();
    /**
     * Insertion-ordered, so getSelectedMusics returns songs in the order they were picked. After
     * selectAll(true) that is list order.
     */
    private final Set<Music> selectedMusics = new LinkedHashSet<>();
    private SelectionListener selectionListener;

    public MusicListAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean showArtwork) {
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.showArtwork = showArtwork;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * New songs; selected songs that are still there stay selected.
     */
    public void setMusics(List<Music> list) {
        musics.clear();
        musics.addAll(list);
        // Drops selected songs that are absent from the new list, judged by equals. Example: with
        // A and B selected and a new list of B and C, only B stays and the listener hears 1.
        selectedMusics.retainAll(musics);
        notifyDataSetChanged();
        notifySelection();
    }

    public List<Music> getSelectedMusics() {
        // A copy, so the caller can keep or change it without touching the selection.
        return new ArrayList<>(selectedMusics);
    }

    public void clearSelection() {
        selectAll(false);
    }

    public void selectAll(boolean selected) {
        // Clearing first makes selectAll(true) start fresh, so no song outside the current list
        // stays selected.
        selectedMusics.clear();
        if (selected) {
            selectedMusics.addAll(musics);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onCountChanged(selectedMusics.size());
        }
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_hidden_folders_add_item, parent, false);
        ThemeManager.getInstance().applyTheme(view);
        return new MusicHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        holder.bind(musics.get(position));
    }

    class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView extraView;
        private final ImageView selectView;
        private Music music;

        MusicHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.select_item_cover);
            titleView = view.findViewById(R.id.select_item_title);
            extraView = view.findViewById(R.id.select_item_extra);
            selectView = view.findViewById(R.id.select_item_box);
            // showArtwork is final, so visibility is set once per holder and bind never needs to
            // reset it.
            coverView.setVisibility(showArtwork ? View.VISIBLE : View.GONE);
            view.setOnClickListener(this);
        }

        void bind(Music music) {
            this.music = music;
            titleView.setText(music.getTitle());
            extraView.setText(music.getArtist());
            if (showArtwork) {
                ArtworkLoader.load(coverView, music, ImageOptions.create(musicSet.getId(), false));
            }
            // Recycled holders carry the previous song's box state, so the box is set on every
            // bind.
            selectView.setSelected(selectedMusics.contains(music));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the song was not selected, so one call both deselects and
            // tells when to add instead.
            if (!selectedMusics.remove(music)) {
                selectedMusics.add(music);
            }
            // Only this row's box is updated; no rebind of the list is needed.
            selectView.setSelected(selectedMusics.contains(music));
            notifySelection();
        }
    }
}
