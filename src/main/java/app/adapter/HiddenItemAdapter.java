/*
 * Draws the rows of SelectableAdapter's filtered items, where a row is either a song or a folder,
 * told apart by isMusic. The selection itself lives in SelectableAdapter. A tap hands the row's
 * position to toggleSelected, which flips the item and rebinds that row so bind redraws the box.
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
import com.prisario.music.entity.MusicSet;

import app.artwork.ImageOptions;
import app.constant.ThemeManager;
import app.image.ArtworkLoader;
import app.util.FileUtil;
import music.list.MusicItem;
import music.list.MusicListItem;
import music.list.MusicSetItem;

/**
 * The rows of the hide picker: cover, name, folder path or artist, and a select box. A tap on the
 * row selects it.
 */
public class HiddenItemAdapter extends SelectableAdapter<HiddenItemAdapter.ItemHolder> {
    private final BaseActivity activity;

    public HiddenItemAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the activity and themed against it.
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_hidden_folders_add_item, parent, false);
        ThemeManager.getInstance().applyTheme(view, activity);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView extraView;
        private final ImageView selectView;

        ItemHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.select_item_cover);
            titleView = view.findViewById(R.id.select_item_title);
            extraView = view.findViewById(R.id.select_item_extra);
            selectView = view.findViewById(R.id.select_item_box);
            view.setOnClickListener(this);
        }

        void bind(MusicListItem item) {
            titleView.setText(item.getName());
            // isMusic decides the cast: true means the item is a MusicItem, otherwise it must be a
            // MusicSetItem or the cast fails.
            if (item.isMusic()) {
                extraView.setText(item.getDescription());
                ArtworkLoader.load(coverView, ((MusicItem) item).getMusic(), ImageOptions.create(-1, false));
            } else {
                MusicSet set = ((MusicSetItem) item).getMusicSet();
                // Folders show their path instead of a description.
                extraView.setText(set.getPath());
                // The placeholder follows the folder type derived from the path.
                ArtworkLoader.load(coverView, set, ImageOptions.forFolder(FileUtil.getFolderType(set.getPath())));
            }
            // Set on every bind, since a recycled row may hold another item's state.
            selectView.setSelected(isSelected(item));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A row being removed reports NO_POSITION, and passing it on would make items.get
            // fail.
            if (position != RecyclerView.NO_POSITION) {
                toggleSelected(position);
            }
        }
    }
}
