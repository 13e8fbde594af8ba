/*
 * Lists hidden folders and hidden songs, with a placeholder shown when there are none. initView
 * sets up the toolbar, whose add item opens ActivityHiddenFoldersAdd, then a vertical list backed
 * by MusicCoverLoader and an empty-state helper, and finally requests a load. loadData gathers
 * music sets and songs from MusicManager into one HiddenFolderData. onDataLoaded hands that to the
 * adapter and shows or hides the placeholder by the adapter's item count.
 */
package com.prisario.music.activity;

import app.util.StatusBarUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.adapter.MusicCoverLoader;
import app.adapter.MusicCoverLoaderBase;
import app.data.HiddenFolderData;
import app.empty.RecyclerEmptyModel;
import app.data.MusicManager;

public class ActivityHiddenFolders extends BaseActivity {

    private MusicRecyclerView recyclerView;
    private MusicCoverLoaderBase adapter;
    private RecyclerEmptyModel emptyViewHelper;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    public void refreshData() {
        // super.refreshData runs loadData and then onDataLoaded with its result.
        super.refreshData();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_add) {
                ActivityHiddenFoldersAdd.start(this);
            }
            // Every menu item is consumed, including ones other than add.
            return true;
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicCoverLoader(this);
        recyclerView.setAdapter(adapter);
        emptyViewHelper = new RecyclerEmptyModel(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        // The placeholder shows only an image and text, with no action button.
        emptyViewHelper.setShowButton(false);
        emptyViewHelper.setEmptyImage(R.drawable.folder_empty_image);
        emptyViewHelper.setEmptyText(getString(R.string.no_hidden_folders));
        // Loads once here; the list is not reloaded anywhere else in this class.
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected Object loadData(Object object) {
        HiddenFolderData data = new HiddenFolderData();
        data.setMusicSets(MusicManager.getInstance().getMusicSets(-14));
        data.setMusics(MusicManager.getInstance().getMusicList(-18));
        return data;
    }

    @Override
    protected void onDataLoaded(Object object, Object data) {
        HiddenFolderData hiddenData = (HiddenFolderData) data;
        adapter.setData(hiddenData);
        // The check uses the adapter's count after setData, so it covers folders and songs
        // together.
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
    }
}
