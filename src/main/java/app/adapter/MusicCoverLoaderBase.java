/*
 * Lists hidden folders first and hidden songs after, in one list of plain objects so a single
 * holder type serves both. Subclasses supply loadMusicCover and loadSetCover. Only the row's show
 * button reacts. It un-hides the item through MusicManager on a background thread, tells
 * AudioController's listeners to refresh, and then has the activity call refreshData on the UI
 * thread.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.MusicSetUtil;
import app.constant.ThemeManager;
import app.data.BackgroundExecutor;
import app.data.HiddenFolderData;
import app.data.MusicManager;
import app.musicutil.AudioController;
import app.util.FileUtil;

/**
 * The hidden folders, then the hidden songs, one row each with a button that shows the item again.
 * Subclasses load the covers.
 */
public abstract class MusicCoverLoaderBase extends RecyclerView.Adapter<MusicCoverLoaderBase.ItemHolder> {
    protected final BaseActivity activity;
    /**
     * Holds MusicSet and Music objects; any item that is not a MusicSet is treated as a Music.
     */
    private final List<Object> items = new ArrayList<>();

    public MusicCoverLoaderBase(BaseActivity activity) {
        this.activity = activity;
    }

    protected abstract void loadMusicCover(ImageView imageView, Music music);

    protected abstract void loadSetCover(ImageView imageView, MusicSet set);

    public void setData(HiddenFolderData data) {
        items.clear();
        // Sets go in before songs, so folders always come first.
        items.addAll(data.getMusicSets());
        items.addAll(data.getMusics());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_hidden_folders_item, parent, false);
        ThemeManager.getInstance().applyTheme(view, activity);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    /**
     * Shows the item again in the background, then reloads the screen and the lists.
     */
    private void unhide(Object item) {
        // The database change runs off the UI thread; views are touched only in the runOnUiThread
        // step at the end.
        BackgroundExecutor.execute(() -> {
            if (item instanceof MusicSet) {
                MusicManager.getInstance().setHidden((MusicSet) item, false);
            } else {
                // Songs are un-hidden through the list method with a one-element list.
                MusicManager.getInstance().setMusicsHidden(Collections.singletonList((Music) item), false);
            }
            AudioController.getInstance().notifyListenersRefresh();
            // The row stays until refreshData runs; this adapter does not remove it itself.
            activity.runOnUiThread(activity::refreshData);
        });
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView extraView;
        private Object item;

        ItemHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.hidden_item_cover);
            titleView = view.findViewById(R.id.hidden_item_title);
            extraView = view.findViewById(R.id.hidden_item_extra);
            view.findViewById(R.id.hidden_item_show).setOnClickListener(this);
        }

        void bind(Object item) {
            this.item = item;
            if (item instanceof MusicSet) {
                MusicSet set = (MusicSet) item;
                // A folder is titled by FileUtil.getFileName of its path and described by the full
                // path and its song count.
                titleView.setText(FileUtil.getFileName(set.getPath()));
                extraView.setText(set.getPath() + " · " + MusicSetUtil.getSongCountText(set.getMusicCount()));
                loadSetCover(coverView, set);
            } else {
                Music music = (Music) item;
                titleView.setText(music.getTitle());
                extraView.setText(music.getArtist());
                loadMusicCover(coverView, music);
            }
        }

        @Override
        public void onClick(View v) {
            // item is the one bound last, so the tap un-hides what the row shows.
            unhide(item);
        }
    }
}
