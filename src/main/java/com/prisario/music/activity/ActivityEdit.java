package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MusicSelectAdapter;
import app.data.MusicManager;
import app.musicutil.AudioController;
import app.popup.MusicMoreMenu;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks songs of one set and acts on them together: play, add to the queue, add to playlists,
 * and through "more" remove, delete or share.
 */
public class ActivityEdit extends BaseActivity implements View.OnClickListener {
    private MusicSet musicSet;
    private Toolbar toolbar;
    private ImageView selectAllView;
    private RecyclerView recyclerView;
    private MusicSelectAdapter adapter;

    /**
     * With a song, it starts selected and its row keeps the given distance from the top.
     */
    public static void open(BaseActivity activity, MusicSet set, Music music, int top) {
        Intent intent = new Intent(activity, ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", music);
        intent.putExtra("top", top);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, params);
        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicSelectAdapter(getLayoutInflater());
        adapter.setSelectionListener(count -> updateTitle());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        updateTitle();
        refreshData();
    }

    @Override
    protected Object loadData(Object param) {
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List<Music> musics = (List<Music>) result;
        boolean first = adapter.getItems() == null;
        adapter.setAllItems(musics);
        // Songs that left the set (deleted or removed) leave the selection too.
        adapter.getSelectedItems().retainAll(musics);
        Music music = getIntent().getParcelableExtra("music");
        if (first && music != null && musics.contains(music)) {
            adapter.getSelectedItems().add(music);
            ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(musics.indexOf(music), getIntent().getIntExtra("top", 0));
        }
        adapter.refreshState();
    }

    private void updateTitle() {
        int count = adapter.getSelectedCount();
        selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
        toolbar.setTitle(count == 1 ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_info_selectall) {
            v.setSelected(!v.isSelected());
            adapter.selectAll(v.isSelected());
            return;
        }
        ArrayList<Music> selected = new ArrayList<>(adapter.getSelectedItems());
        if (selected.isEmpty()) {
            ToastUtils.show(this, R.string.select_musics_empty);
        } else if (id == R.id.main_info_play) {
            ToastUtils.show(this, getString(R.string.edit_play_tips, selected.size()));
            AudioController.getInstance().setMusicListAtWithMode(selected, 0, 5);
        } else if (id == R.id.main_info_enqueue) {
            ToastUtils.show(this, getString(R.string.enqueue_msg_count, selected.size()));
            AudioController.getInstance().appendMusics(selected);
        } else if (id == R.id.main_info_add) {
            ActivityPlaylistSelect.launch(this, selected, 1);
        } else if (id == R.id.main_info_more) {
            new MusicMoreMenu(this, musicSet, selected).show(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Songs added to playlists are let go.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            adapter.selectAll(false);
        }
    }
}
