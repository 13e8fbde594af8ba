/*
 * Shows playlists held in lists owned by ActivityPlaylistEdit. Both the playlist list and the
 * selection list are used as given, so moves and taps change the activity's own lists. A touch on
 * a row's drag handle starts an ItemTouchHelper drag, and each step of the drag swaps entries
 * through onItemMove. When the drag ends, onDragEnd writes the final positions as sort values in
 * the background and asks AudioController's listeners to refresh. A tap toggles the playlist in
 * the selection and has the activity update its title.
 */
package adapter;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.ImageOptions;
import app.common.MusicSetUtil;
import app.constant.ThemeManager;
import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.image.ArtworkLoader;
import app.musicutil.AudioController;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;

import drag.DragListener;
import drag.ItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The playlists of ActivityPlaylistEdit. A tap selects a playlist; its handle drags it, and the
 * new order is stored when the drag ends.
 */
public class PlaylistEditAdapter extends RecyclerView.Adapter<PlaylistEditAdapter.SetHolder> implements ItemMoveListener {
    private final ActivityPlaylistEdit activity;
    private final ItemTouchHelper itemTouchHelper;
    /**
     * Shared with the activity; the order here is what saveSortOrder stores.
     */
    private final List<MusicSet> sets;
    private final List<MusicSet> selectedSets;

    public PlaylistEditAdapter(ActivityPlaylistEdit activity, RecyclerView recyclerView, ItemTouchHelper itemTouchHelper,
                               List<MusicSet> sets, List<MusicSet> selectedSets) {
        this.activity = activity;
        this.itemTouchHelper = itemTouchHelper;
        this.sets = sets;
        this.selectedSets = selectedSets;
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries. Example: [A, B, C] moved from 1 to 2 becomes [A, C, B].
        Collections.swap(sets, fromPosition, toPosition);
    }

    @Override
    public SetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SetHolder(activity.getLayoutInflater().inflate(R.layout.activity_playlist_edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SetHolder holder, int position) {
        holder.bind(sets.get(position));
    }

    /**
     * The playlists' order as shown becomes their stored order.
     */
    private void saveSortOrder() {
        // A snapshot, so the background task writes the order as it stood when the drag ended,
        // even if the list changes afterwards.
        List<MusicSet> ordered = new ArrayList<>(sets);
        for (int i = 0; i < ordered.size(); i++) {
            // Sort values are set on the UI thread before the task runs. Example: [C, A, B] gives
            // C 0, A 1, B 2.
            ordered.get(i).setSort(i);
        }
        BackgroundExecutor.execute(() -> {
            MusicManager.getInstance().updateSetSort(ordered);
            AudioController.getInstance().notifyListenersRefresh();
        });
    }

    class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragListener {
        private final ImageView image;
        private final TextView title;
        private final TextView extra;
        private final ImageView select;
        private MusicSet set;

        @SuppressLint("ClickableViewAccessibility")
        SetHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.set_item_image);
            title = itemView.findViewById(R.id.set_item_title);
            extra = itemView.findViewById(R.id.set_item_extra);
            select = itemView.findViewById(R.id.set_item_select);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.set_item_drag).setOnTouchListener((v, event) -> {
                // Only the first touch starts the drag; later move events go to ItemTouchHelper.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(this);
                }
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still sees it.
                return false;
            });
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(MusicSet set) {
            this.set = set;
            ArtworkLoader.load(image, set, ImageOptions.create(set.getId(), false));
            title.setText(set.getName());
            extra.setText(MusicSetUtil.getSongCountText(set.getMusicCount()));
            select.setSelected(selectedSets.contains(set));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the playlist was not selected, and then it is added, so
            // one tap toggles.
            if (!selectedSets.remove(set)) {
                selectedSets.add(set);
            }
            select.setSelected(selectedSets.contains(set));
            activity.updateTitle();
        }

        @Override
        public void onDragStart() {
            // Dimmed while dragged; onDragEnd restores full opacity.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
            saveSortOrder();
        }
    }
}
