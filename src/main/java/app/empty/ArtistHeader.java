/*
 * Builds a header view holding a horizontal row of album cards, where tapping a card opens that
 * album's song screen. The constructor inflates the layout and sets up a RecyclerView with a
 * horizontal LinearLayoutManager, an 8dp divider and the inner AlbumAdapter. setAlbums hands a
 * list to that adapter, which then rebinds every card. Each AlbumHolder remembers the MusicSet it
 * was last bound to. Its click handler reads the outer clickable flag, so the owner enables or
 * disables taps for every card at once.
 */
package app.empty;

import app.util.ClickGuard;
import app.util.DensityUtil;
import app.common.MusicSetUtil;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import app.constant.ThemeManager;
import app.recycler.DividerDecoration;
import app.recycler.RecyclerAdapter;
import app.image.ArtworkLoader;
import app.artwork.ImageOptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import java.util.List;

public class ArtistHeader {
    private BaseActivity activity;
    private View headerView;
    private AlbumAdapter adapter;
    /**
     * Shared by all AlbumHolder instances through the outer class, so changing it takes effect on
     * the next tap without any rebinding.
     */
    private boolean clickable;

    public View getHeaderView() {
        return headerView;
    }

    public ArtistHeader(BaseActivity activity) {
        this.activity = activity;
        // Inflated with a null parent, so the root element's layout_ attributes are dropped and
        // the container this view is later added to decides its size.
        headerView = activity.getLayoutInflater().inflate(R.layout.layout_artist_header, null);
        RecyclerView recyclerView = headerView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // Orientation 0 matches the horizontal list. The 8dp gap is converted for screen density,
        // so at density 2.0 the gap is 16px.
        recyclerView.addItemDecoration(new DividerDecoration.Builder(activity).setOrientation(0).setSize(DensityUtil.dp2px(activity, 8)).build());
        // Kept in a field so that setAlbums can reach the adapter later.
        recyclerView.setAdapter(adapter = new AlbumAdapter(activity.getLayoutInflater()));
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * The list is stored by reference. Later edits to it are shown only after another setAlbums
     * call triggers a refresh.
     */
    public void setAlbums(List<MusicSet> musicSets) {
        adapter.setAlbums(musicSets);
    }

    private class AlbumAdapter extends RecyclerAdapter {
        private LayoutInflater inflater;
        private List<MusicSet> albums;

        AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDataCount() {
            // A null list counts as zero items, so the row is empty until setAlbums is first
            // called with data.
            return albums != null ? albums.size() : 0;
        }

        @Override
        public void onBindItemHolder(ItemHolder holder, int position) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            // Reapplied on each bind so that recycled item views pick up the current theme.
            ThemeManager.getInstance().applyTheme(albumHolder.itemView);
            MusicSet set = albums.get(position);
            // The 4dp value is converted to pixels for the screen density before it is passed to
            // the loader.
            ArtworkLoader.load(albumHolder.cover, set, ImageOptions.create(set.getId(), false), true, DensityUtil.dp2px(activity, 4));
            albumHolder.title.setText(set.getName());
            // Despite the field name, this second line shows the song count, not an artist.
            albumHolder.artist.setText(MusicSetUtil.getSongCountText(set.getMusicCount()));
            // Stored so that onClick opens the album this card currently shows. Each rebind of a
            // recycled holder replaces it.
            albumHolder.musicSet = set;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids follow list order rather than the album
            // itself.
            return position;
        }

        @Override
        public AlbumHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.layout_artist_album_item, parent, false);
            return new AlbumHolder(view);
        }

        public void setAlbums(List<MusicSet> albums) {
            this.albums = albums;
            // Refreshes every row, because no per-item difference is computed.
            notifyDataSetChanged();
        }
    }

    private class AlbumHolder extends RecyclerAdapter.ItemHolder implements View.OnClickListener {

        ImageView cover;
        TextView title;
        TextView artist;
        MusicSet musicSet;

        public AlbumHolder(View itemView) {
            super(itemView);
            // The three child views are looked up once here and reused on every bind.
            cover = itemView.findViewById(R.id.music_item_album);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both checks must pass. clickable starts false, and ClickGuard.canClick() can also
            // reject the tap.
            if (clickable && ClickGuard.canClick()) {
                ActivityAlbumMusic.start(activity, musicSet, true);
            }
        }
    }
}
