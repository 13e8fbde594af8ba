package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import app.util.ToastUtils;

/**
 * Browses the device's folders for a song's lyric file: folders first, then .lrc files. Back goes
 * up a folder until the storage root.
 */
public class ActivityLrcBrowser extends BaseActivity implements LyricFileAdapter.Listener {

    private Music music;
    private File root;
    private File folder;
    private Toolbar toolbar;
    private LyricFileAdapter adapter;
    private View emptyView;

    public static void start(Context context, Music music) {
        context.startActivity(new Intent(context, ActivityLrcBrowser.class).putExtra("music", music));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        root = Environment.getExternalStorageDirectory();
        folder = root;
        toolbar = findViewById(R.id.lyric_toolbar);
        toolbar.setTitle(R.string.lyric_browse);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.lyric_file_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LyricFileAdapter(this);
        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.lyric_file_empty);
        refresh();
    }

    /**
     * Lists the current folder again.
     */
    public void refresh() {
        toolbar.setSubtitle(folder.getAbsolutePath());
        requestLoad(folder);
    }

    @Override
    public void refreshData() {
        refresh();
    }

    @Override
    protected Object loadData(Object param) {
        List<LyricFile> folders = new ArrayList<>();
        List<LyricFile> files = new ArrayList<>();
        File[] list = ((File) param).listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isHidden()) {
                    continue;
                }
                if (file.isDirectory()) {
                    folders.add(new LyricFile(file));
                } else if (file.getName().toLowerCase().endsWith(".lrc")) {
                    files.add(new LyricFile(file));
                }
            }
        }
        Collections.sort(folders, (a, b) -> a.getFileName().compareToIgnoreCase(b.getFileName()));
        Collections.sort(files, (a, b) -> a.getFileName().compareToIgnoreCase(b.getFileName()));
        folders.addAll(files);
        return folders;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (param != folder) {
            return;
        }
        List<LyricFile> files = (List<LyricFile>) result;
        adapter.setFiles(files, music.getLyricPath());
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLyricFileClick(LyricFile file) {
        File target = new File(file.getPath());
        if (target.isDirectory()) {
            folder = target;
            refresh();
        } else {
            LyricUtil.setLyricPath(music, file.getPath());
            ToastUtils.show(this, R.string.lyric_saved);
            finish();
        }
    }

    @Override
    public void onLyricFileLongClick(LyricFile file) {
        if (!new File(file.getPath()).isDirectory()) {
            LyricFileDialog.newInstance(file).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onBackPressed() {
        if (!folder.equals(root) && folder.getParentFile() != null) {
            folder = folder.getParentFile();
            refresh();
        } else {
            super.onBackPressed();
        }
    }
}
