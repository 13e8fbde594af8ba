/*
 * The screen fills itself in the background. refreshData from BaseActivity runs loadData off the
 * main thread. loadData gathers the .lrc files and also looks up the song's current lyric path.
 * onDataLoaded then hands both to the adapter on the main thread. The adapter reports clicks back
 * through the Listener methods: a click stores the chosen path for the song and closes the screen,
 * and a long press opens a dialog for that file.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog2.LyricFileDialog;
import app.lyric.LyricUtil;
import app.lyricfile.LyricFileAdapter;
import app.util.FileUtil;
import app.util.ToastUtils;

/**
 * Picks a local lyric file for a song: the .lrc files in the song's folder and in the app's lyric
 * folder, or any other through the folder browser. A long press renames or deletes a file.
 */
public class ActivityLyricList extends BaseActivity implements LyricFileAdapter.Listener {

    private Music music;
    private LyricFileAdapter adapter;
    private View emptyView;
    /**
     * Written by loadData on the background thread and read afterwards by onDataLoaded on the main
     * thread. It tells the adapter which file the song uses now.
     */
    private String selectedPath;

    public static void start(Context context, Music music) {
        context.startActivity(new Intent(context, ActivityLyricList.class).putExtra("music", music));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Set by start under the key "music". It is used at once below, so the screen must be
        // opened through start.
        music = getIntent().getParcelableExtra("music");
        Toolbar toolbar = findViewById(R.id.lyric_toolbar);
        toolbar.setTitle(R.string.lyric_choose_file);
        toolbar.setSubtitle(music.getTitle());
        toolbar.setNavigationIcon(R.drawable.vector_lyric_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The single menu item has no id, so the listener below treats any menu item as the browse
        // action.
        toolbar.getMenu().add(R.string.lyric_browse).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_NEVER);
        toolbar.setOnMenuItemClickListener(item -> {
            ActivityLrcBrowser.start(this, music);
            return true;
        });
        RecyclerView recyclerView = findViewById(R.id.lyric_file_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LyricFileAdapter(this);
        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.lyric_file_empty);
        refreshData();
    }

    @Override
    protected Object loadData(Object param) {
        List<LyricFile> files = new ArrayList<>();
        // The song's own folder is scanned first, then the app's lyric folder.
        addLyricFiles(files, new File(FileUtil.parentPath(music.getPath())));
        addLyricFiles(files, LyricUtil.getLyricDir());
        // Sorting ignores case, so "A.lrc" comes before "b.lrc".
        Collections.sort(files, (a, b) -> a.getFileName().compareToIgnoreCase(b.getFileName()));
        selectedPath = LyricUtil.findLyricPath(music);
        return files;
    }

    private static void addLyricFiles(List<LyricFile> files, File dir) {
        // Names are lowercased before the test, so "Song.LRC" matches too. listFiles returns null
        // for a folder that is missing or unreadable, and the check below covers that.
        File[] list = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".lrc"));
        if (list != null) {
            for (File file : list) {
                LyricFile lyricFile = new LyricFile(file);
                lyricFile.setLastModified(file.lastModified());
                // Skips a file already in the list, as judged by LyricFile's equals. This matters
                // when both folders scanned are the same one.
                if (!files.contains(lyricFile)) {
                    files.add(lyricFile);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object result) {
        List<LyricFile> files = (List<LyricFile>) result;
        adapter.setFiles(files, selectedPath);
        // The empty view shows only when neither folder held a lyric file.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLyricFileClick(LyricFile file) {
        LyricUtil.setLyricPath(music, file.getPath());
        ToastUtils.show(this, R.string.lyric_saved);
        finish();
    }

    @Override
    public void onLyricFileLongClick(LyricFile file) {
        LyricFileDialog.newInstance(file).show(getSupportFragmentManager(), null);
    }

    /**
     * A lyric file was renamed (newPath) or deleted (newPath null).
     */
    public void refreshLyric(String oldPath, String newPath) {
        // Both paths are ignored. The whole list is rescanned, and that also reads the song's
        // current lyric path again.
        refreshData();
    }
}
