/*
 * Shows the list it is given without copying it; setMusicList and setCurrentMusic both rebind
 * every row. One click handler serves the row, the favourite button and the remove button, so the
 * listener tells them apart by the view passed.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.List;

import listener.ItemClickListener;

import app.constant.ThemeManager;

/**
 * The play queue as rows of title and artist, the playing song highlighted, each with a favourite
 * and a remove button. A tap on the row or either button goes to the listener with the view
 * tapped.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.Holder> {
    private final LayoutInflater inflater;
    /**
     * Held as given; null shows no rows.
     */
    private List<Music> musicList;
    private Music currentMusic;
    private ItemClickListener<Music> listener;

    public QueueAdapter(BaseActivity activity, LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public void setCurrentMusic(Music music) {
        this.currentMusic = music;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<Music> listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Music music = musicList.get(position);
        // Stored on the holder so a click reports the song bound now, not one from before
        // recycling.
        holder.music = music;
        holder.title.setText(music.getTitle());
        holder.artist.setText(music.getArtist());
        // Found by equals, so a song listed twice is highlighted at each place.
        boolean current = music.equals(currentMusic);
        // The current song takes the theme colour, and every other row is reset to the fixed
        // colour, which recycled holders need.
        holder.title.setTextColor(current ? ThemeManager.getInstance().getTheme().getThemeColor() : 0xFFFFFFFF);
        // Only the selected state is set here; a tap on the button goes to the listener like the
        // other buttons.
        holder.favorite.setSelected(music.isFavorite());
    }

    @Override
    public int getItemCount() {
        return musicList == null ? 0 : musicList.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final View favorite;
        Music music;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            favorite = itemView.findViewById(R.id.music_item_favorite);
            itemView.setOnClickListener(this);
            favorite.setOnClickListener(this);
            itemView.findViewById(R.id.music_item_remove).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // music is null until the first bind.
            if (listener != null && music != null) {
                // The position can be RecyclerView.NO_POSITION while an update is pending.
                listener.onItemClick(music, v, getAdapterPosition());
            }
        }
    }
}
