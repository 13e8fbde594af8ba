/*
 * The songs are loaded once and then walked as a folder tree. loadData fetches the songs of the
 * directory set, and onDataLoaded keeps them in musics. It then narrows rootPath to the deepest
 * folder common to all of them and keeps currentPath only if it still lies under that root.
 * showDirectory rebuilds entries from musics for currentPath; the anonymous adapter and
 * EntryHolder show and handle that one list. Moving between folders changes only currentPath and
 * calls showDirectory again, with no reload.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MusicSetUtil;
import app.constant.ThemeManager;
import app.data.MusicManager;
import app.image.ArtworkLoader;
import app.musicutil.AudioController;
import app.util.StatusBarUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Browses the folders the songs lie in (hidden ones too), starting at the deepest folder that
 * holds them all: a tap on a folder opens it, a tap on a song plays the folder's songs from it,
 * back goes up a level.
 */
public class ActivityMusicDirectory extends BaseActivity {
    private final List<Music> musics = new ArrayList<>();
    /**
     * Holds String folder paths and Music objects side by side; EntryHolder tells them apart with
     * instanceof.
     */
    private final List<Object> entries = new ArrayList<>();
    /**
     * The deepest folder that contains every song's folder, or null when there are no songs. Back
     * stops here.
     */
    private String rootPath;
    private String currentPath;
    private Toolbar toolbar;
    private RecyclerView.Adapter<EntryHolder> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_directory;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle(R.string.music_directory);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new RecyclerView.Adapter<EntryHolder>() {
            @Override
            public int getItemCount() {
                return entries.size();
            }

            @Override
            public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new EntryHolder(getLayoutInflater().inflate(R.layout.activity_music_add_item, parent, false));
            }

            @Override
            public void onBindViewHolder(EntryHolder holder, int position) {
                holder.bind(entries.get(position));
            }
        };
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    @Override
    protected Object loadData(Object param) {
        return MusicManager.getInstance().getMusicList(MusicSetUtil.musicDirectorySet(this));
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        musics.clear();
        musics.addAll((List<Music>) result);
        rootPath = null;
        for (Music music : musics) {
            String folder = music.getFolder();
            // The first song's folder seeds the root, and each later folder walks it up with
            // parentOf until the folder lies under it. Example: "/a/b/c" and then "/a/d" moves the
            // root to "/a/b" and then to "/a".
            if (rootPath == null) {
                rootPath = folder;
            }
            while (!isUnder(folder, rootPath)) {
                rootPath = parentOf(rootPath);
            }
        }
        // With no songs both paths become null and showDirectory empties the list. Otherwise a
        // reload keeps the folder the user was in, as long as it is still under the new root.
        if (rootPath == null || currentPath == null || !isUnder(currentPath, rootPath)) {
            currentPath = rootPath;
        }
        showDirectory();
    }

    /**
     * The sub-folders of the current folder that hold songs, then its own songs.
     */
    private void showDirectory() {
        entries.clear();
        if (currentPath != null) {
            // The TreeSet keeps one entry per sub-folder even when many songs lie below it, and
            // sorts them ignoring case.
            TreeSet<String> folders = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            List<Music> songs = new ArrayList<>();
            // The trailing slash keeps a sibling such as "/a/bc" from counting as inside "/a/b".
            String prefix = currentPath.endsWith("/") ? currentPath : currentPath + "/";
            for (Music music : musics) {
                String folder = music.getFolder();
                if (folder.equals(currentPath)) {
                    songs.add(music);
                } else if (folder.startsWith(prefix)) {
                    // Only the first level below the current folder is kept. With prefix "/a/" and
                    // folder "/a/b/c", the next '/' is at index 4, giving "/a/b". When there is no
                    // further '/', the folder is itself a direct child.
                    int end = folder.indexOf('/', prefix.length());
                    folders.add(end < 0 ? folder : folder.substring(0, end));
                }
            }
            // Folders come first, then the folder's own songs in the order musics holds them.
            entries.addAll(folders);
            entries.addAll(songs);
            toolbar.setTitle(currentPath);
        }
        // Notified even when currentPath is null, so a library with no songs shows an empty list.
        adapter.notifyDataSetChanged();
    }

    /**
     * These songs become the play queue when a song is tapped, in the order they are shown.
     */
    private List<Music> getCurrentSongs() {
        List<Music> songs = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof Music) {
                songs.add((Music) entry);
            }
        }
        return songs;
    }

    private static boolean isUnder(String folder, String dir) {
        // The folder itself counts as under it. For example isUnder("/a/b", "/a/b") is true and
        // isUnder("/a/bc", "/a/b") is false.
        return folder.equals(dir) || folder.startsWith(dir.endsWith("/") ? dir : dir + "/");
    }

    private static String parentOf(String path) {
        int index = path.lastIndexOf('/');
        // "/a/b" gives "/a"; "/a" has its only slash at index 0, so it gives "/".
        return index > 0 ? path.substring(0, index) : "/";
    }

    @Override
    public void onBackPressed() {
        // Back goes up one level at a time until the root is reached, and only then leaves the
        // screen.
        if (currentPath != null && !currentPath.equals(rootPath)) {
            currentPath = parentOf(currentPath);
            showDirectory();
            return;
        }
        super.onBackPressed();
    }

    private class EntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView title;
        private final TextView extra;
        private Object entry;

        EntryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.set_item_image);
            title = itemView.findViewById(R.id.set_item_title);
            extra = itemView.findViewById(R.id.set_item_extra);
            // This list has no selection, so the row's select control is hidden.
            itemView.findViewById(R.id.set_item_select).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(Object entry) {
            this.entry = entry;
            if (entry instanceof Music) {
                Music music = (Music) entry;
                ArtworkLoader.load(image, music, R.drawable.vector_default_music);
                title.setText(music.getTitle());
                extra.setText(music.getArtist());
            } else {
                image.setImageResource(R.drawable.th_folder_small);
                // A folder shows its last name as the title and its full path below it.
                title.setText(new File((String) entry).getName());
                extra.setText((String) entry);
            }
        }

        @Override
        public void onClick(View v) {
            if (entry instanceof Music) {
                // Queues the shown folder's songs and starts from the tapped one.
                AudioController.getInstance().setMusicIn(getCurrentSongs(), (Music) entry, 2);
            } else {
                // Folder entries are full paths, so the tapped one becomes the current folder
                // directly.
                currentPath = (String) entry;
                showDirectory();
            }
        }
    }
}
