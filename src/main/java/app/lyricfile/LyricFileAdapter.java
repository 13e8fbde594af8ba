/*
 * Lists lyric files and folders in a RecyclerView and passes taps and long presses to a listener
 * with the row's file. setFiles replaces the whole list and the selected path together. Each bound
 * row shows the file name and, for files only, their folder, and marks as selected the row whose
 * path equals the selected path. The holder keeps the file it was last bound to, so its click
 * handlers, set once, always report the row's current file.
 */
package app.lyricfile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.constant.ThemeManager;

/**
 * Rows of lyric files and folders: the name, and the folder it is in. The song's current lyric
 * file shows selected.
 */
public class LyricFileAdapter extends RecyclerView.Adapter<LyricFileAdapter.Holder> {

    private final List<LyricFile> files = new ArrayList<>();
    private final Listener listener;
    private String selectedPath;

    public LyricFileAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * The given list is copied, so later changes to the caller's list show only after the next
     * call; every row is rebound. A null selectedPath selects no row.
     */
    public void setFiles(List<LyricFile> files, String selectedPath) {
        this.files.clear();
        this.files.addAll(files);
        this.selectedPath = selectedPath;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_lyric_file_item, parent, false);
        // The theme is applied once when a row is inflated, not on each bind.
        ThemeManager.getInstance().applyTheme(view);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LyricFile file = files.get(position);
        // Kept so the click handlers set in the holder's constructor report the file now shown,
        // not the one from when the holder was made.
        holder.file = file;
        holder.name.setText(file.getFileName());
        // A folder gets an empty second line; this asks the file system on every bind.
        holder.folder.setText(new File(file.getPath()).isDirectory() ? "" : file.getParentDir());
        // Selection needs an exact string match of the paths.
        holder.itemView.setSelected(file.getPath().equals(selectedPath));
    }

    public interface Listener {
        void onLyricFileClick(LyricFile file);

        void onLyricFileLongClick(LyricFile file);
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView folder;
        LyricFile file;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.lyric_file_name);
            folder = itemView.findViewById(R.id.lyric_file_folder);
            itemView.setOnClickListener(v -> listener.onLyricFileClick(file));
            itemView.setOnLongClickListener(v -> {
                listener.onLyricFileLongClick(file);
                // Returning true marks the long press as handled, so no click follows it.
                return true;
            });
        }
    }
}
