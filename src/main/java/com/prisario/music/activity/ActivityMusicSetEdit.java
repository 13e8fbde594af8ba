/*
 * Shows a list or grid of music sets that the user can multi-select, then plays, enqueues, shares,
 * deletes or adds to a playlist all the songs in the chosen sets. startEditor passes the set list
 * through ArgumentCache and the rest through Intent extras; initView reads both back, and
 * onSaveInstanceState writes the current lists back into the cache. musicSets and selectedSets are
 * shared by reference with the adapter, so every change to them is followed by a notify, a title
 * update or an empty-state update. Bottom-menu actions copy the selection, collect its songs on an
 * IO thread, and handle the result on the UI thread.
 */
package com.prisario.music.activity;

import app.util.ArgumentCache;
import app.util.ClickGuard;
import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;
import app.util.ListUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.adapter.MusicSetEditAdapter;
import app.common.CommonUtils;
import app.dialog2.CommonDialog;
import app.empty.RecyclerEmptyModel;
import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;
import app.thread.ThreadPools;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.theme.ColorTheme;

import app.binding.DialogData;

import app.popup.SortPopupHelper;

import decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {
    private ImageView selectAllView;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MusicSetEditAdapter adapter;
    private RecyclerEmptyModel emptyHelper;
    private RecyclerView.ItemDecoration itemDecoration;
    private IndexBarController indexBarController;

    /**
     * Backing list for the adapter; removeSelectedSets edits it in place, and updateEmptyState
     * then passes it to the index bar.
     */
    private final ArrayList<MusicSet> musicSets = new ArrayList<>();
    /**
     * Same list instance the adapter reads to mark rows as checked, so it is cleared and refilled
     * rather than replaced.
     */
    private final ArrayList<MusicSet> selectedSets = new ArrayList<>();
    /**
     * -5 is both the default and the value that selects grid mode in updateLayoutManager.
     */
    private int setId = -5;
    /**
     * Pixel offset used to restore the initially selected set near where it was on the calling
     * screen.
     */
    private int topOffset;

    /**
     * Refuses to open the editor on an empty list and shows a toast instead. It works on a copy of
     * datas so the caller's list is never changed.
     */
    public static void startEditor(Context context, int setId, List<MusicSet> datas, MusicSet selectedSet, int topOffset) {
        if (ListUtils.size(datas) == 0) {
            ToastUtils.show(context, R.string.playlist_is_empty);
            return;
        }
        List<MusicSet> list = new ArrayList<>(datas);
        // For setId -6, entries equal to MusicSet(-14) and MusicSet(-16) are dropped through
        // MusicSet.equals. If a list held only those two, it is now empty, so the toast is shown
        // instead.
        if (setId == -6) {
            list.remove(new MusicSet(-14));
            list.remove(new MusicSet(-16));
            if (ListUtils.size(list) == 0) {
                ToastUtils.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        ArgumentCache.get("ActivityMusicSetEdit_SetList_Selected", true);
        ArgumentCache.put("ActivityMusicSetEdit_SetList", list);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        intent.putExtra("ActivityMusicSetEdit_Set", selectedSet);
        intent.putExtra("ActivityMusicSetEdit_TopOffset", topOffset);
        context.startActivity(intent);
    }

    @Override
    protected int getNavigationBarColor(ColorTheme theme) {
        return SortPopupHelper.getNavigationBarColor(this, theme);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initView reads both lists back from ArgumentCache rather than the Bundle, so a
        // recreated screen keeps its list and selection.
        ArgumentCache.put("ActivityMusicSetEdit_SetList", musicSets);
        ArgumentCache.put("ActivityMusicSetEdit_SetList_Selected", selectedSets);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Both lists are cleared first so entries from an earlier run of initView are not doubled
        // when the cache is read again.
        musicSets.clear();
        selectedSets.clear();
        List<?> list = (List<?>) ArgumentCache.get("ActivityMusicSetEdit_SetList", true);
        if (null != list) musicSets.addAll((Collection<? extends MusicSet>) list);
        List<?> selectedList = (List<?>) ArgumentCache.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (null != selectedList) selectedSets.addAll((Collection<? extends MusicSet>) selectedList);

        Intent intent = getIntent();
        int index = -1;
        if (intent != null) {
            MusicSet selectedSet = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (null != selectedSet) {
                // The set the editor was opened from starts out selected, without a duplicate if
                // the restored selection already holds it.
                if (!selectedSets.contains(selectedSet)) {
                    selectedSets.add(selectedSet);
                }
                // The position is found by equality, so it is -1 when the set was filtered out in
                // startEditor; no scroll happens then.
                index = musicSets.indexOf(selectedSet);
                topOffset = intent.getIntExtra("ActivityMusicSetEdit_TopOffset", 0);
                // The extra is dropped so that a later read of this intent does not select and
                // scroll to the set again.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        }

        StatusBarUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));

        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // toolbar中自定义选择全部布局
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, params);
        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = contentView.findViewById(R.id.recyclerview);
        adapter = new MusicSetEditAdapter(this, recyclerView, musicSets, selectedSets);
        // This must run before setAdapter and the scroll below, because it creates layoutManager
        // and tells the adapter whether it is in grid mode.
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        if (index != -1) {
            layoutManager.scrollToPositionWithOffset(index, topOffset);
            int pos = index;
            // The posted call runs after the pending layout and asks again for the item to be
            // brought into view. The first call only sets the offset.
            recyclerView.post(() -> scrollToItem(pos));
        }

        RecyclerIndexBar indexBar = contentView.findViewById(R.id.recyclerview_index);
        indexBarController = new IndexBarController(recyclerView, indexBar);
        emptyHelper = new RecyclerEmptyModel(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyHelper.setEmptyText(getString(R.string.music_empty));
        // This runs only after indexBarController is created, because updateEmptyState hands it
        // the data.
        updateEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        updateTitle();
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        // Each tag set in the layout picks a styling branch. Returning true marks the view as
        // handled; unknown tags go to the base class.
        if ("selectAll".equals(tag)) {
            int color, colorPress;
            // When the theme colour is still the tint, it would not stand out as a selection, so
            // text colours are used instead.
            if (theme.getTintColor() == theme.getThemeColor()) {
                color = theme.getSecondaryTextColor();
                colorPress = theme.getTextColor();
            } else {
                color = theme.getTextColor();
                colorPress = theme.getThemeColor();
            }
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(color, colorPress));
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // Only light gradient and picture themes get this divider colour; other themes keep the
            // layout's background.
            if (theme.isLightTheme() && theme.isGradientTheme()) {
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected void onConfigChanged(boolean fullscreen) {
        super.onConfigChanged(fullscreen);
        // Only grid mode depends on orientation: spacing changes, and the span count is 3 in
        // landscape and 2 in portrait. A list layout needs no rebuild.
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            addSpacingDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isLandscape ? 3 : 2);
            }
            adapter.setLandscape(isLandscape);
            if (indexBarController != null) {
                indexBarController.refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one handleMenuAction passes to ActivityPlaylistSelect, so a
        // successful add clears the selection.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_add:
            case R.id.main_info_delete:
            case R.id.main_info_share:
                // The flag is passed on to MusicListUtil.collectMusics. Add, delete and share pass
                // true; play and enqueue pass false.
                runSelectedAction(v, true);
                break;
            case R.id.main_info_play:
            case R.id.main_info_enqueue:
                runSelectedAction(v, false);
                break;
            case R.id.main_info_selectall:
                // 全选
                v.setSelected(!v.isSelected());
                selectedSets.clear();
                if (v.isSelected()) {
                    selectedSets.addAll(musicSets);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hides any progress still showing from runSelectedAction before the activity goes away.
        showProgress(false);
        if (indexBarController != null) indexBarController.release();
        super.onDestroy();
    }

    private void addSpacingDecoration() {
        int spacingH;
        int spacingV;
        // Landscape uses 16dp horizontal and 8dp vertical spacing; portrait uses 2dp both ways.
        // The same values are used as padding, so the outer edges match the gaps between cells.
        if (isLandscape) {
            spacingH = DensityUtil.dp2px(this, 16);
            spacingV = DensityUtil.dp2px(this, 8);
        } else {
            spacingH = DensityUtil.dp2px(this, 2);
            spacingV = DensityUtil.dp2px(this, 2);
        }
        // Kept in a field so that updateLayoutManager and onConfigChanged can remove it before
        // adding a new one.
        itemDecoration = new GridSpacingDecoration(spacingH, spacingV);
        recyclerView.setPadding(spacingH, spacingV, spacingH, spacingV);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * musicList is never empty here, because onMusicsPrepared returns early on an empty list, so
     * get(0) in the share branch is reached with exactly one song.
     */
    private void handleMenuAction(int itemId, List<Music> musicList) {
        switch (itemId) {
            case R.id.main_info_play:
                ToastUtils.show(this, getString(R.string.edit_play_tips, musicList.size()));
                // Playback starts from the first collected song.
                AudioController.getInstance().setMusicListAtWithMode(musicList, 0, 5);
                break;
            case R.id.main_info_add:
                ActivityPlaylistSelect.launch(this, musicList, 1);
                break;
            case R.id.main_info_enqueue:
                ToastUtils.show(this, getString(R.string.enqueue_msg_count, musicList.size()));
                AudioController.getInstance().appendMusics(musicList);
                break;
            case R.id.main_info_share:
                if (musicList.size() > 1) {
                    CommonUtils.shareMusics(this, musicList);
                } else {
                    CommonUtils.shareMusic(this, musicList.get(0));
                }
                break;
            case R.id.main_info_delete:
                CommonDialog.newInstanceWithData(1, new DialogData().setMusics(musicList)).show(getSupportFragmentManager(), null);
                break;
        }
    }

    public void removeSelectedSets() {
        // Removes by equality every selected set from the shown list, then resets the selection
        // and the empty view.
        musicSets.removeAll(selectedSets);
        clearSelection();
        updateEmptyState();
    }

    public void updateTitle() {
        int count = selectedSets.size();
        // The select-all icon is lit only when the selection is non-empty and covers every adapter
        // item: 3 of 3 lights it, 2 of 3 or 0 of 0 does not.
        selectAllView.setSelected(!selectedSets.isEmpty() && count == adapter.getItemCount());
        // A count of 1 uses the singular string; any other count, including 0, uses the plural.
        toolbar.setTitle(count == 1 ? getString(R.string.item_selected, count) : getString(R.string.items_selected, count));
    }

    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedSets.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    public void updateLayoutManager() {
        if (recyclerView != null) {
            // Grid mode is chosen only when setId is -5; any other id gives a vertical list with
            // no padding.
            boolean grid = (setId == -5);
            // The old decoration is removed first so spacing is not added twice when the layout is
            // rebuilt.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            if (grid) {
                addSpacingDecoration();
                layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2);
                adapter.setGridMode(true);
            } else {
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                adapter.setGridMode(false);
            }
            adapter.setLandscape(isLandscape);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    private void scrollToItem(int index) {
        layoutManager.scrollToPosition(index);
    }

    private void runSelectedAction(View v, boolean needCompact) {
        // ClickGuard.canClick is checked first; when it returns false, no selection copy, progress
        // display or background task is started.
        if (!ClickGuard.canClick()) return;
        // The selection is copied because the background task reads it while the UI thread may
        // still change selectedSets.
        List<MusicSet> selected = new ArrayList<>(selectedSets);
        if (selected.isEmpty()) {
            ToastUtils.show(this, R.string.select_musics_empty);
            return;
        }
        showProgress(true);
        ThreadPools.getIoExecutor().execute(() -> prepareMusics(selected, needCompact, v));
    }

    private void prepareMusics(List<MusicSet> sets, boolean needCompact, View v) {
        // Runs on the IO executor. The result is posted back because the handlers below touch
        // views and start UI work.
        List<Music> musicList = MusicListUtil.collectMusics(sets, needCompact);
        runOnUiThread(() -> onMusicsPrepared(musicList, v));
    }

    private void onMusicsPrepared(List<Music> musicList, View v) {
        // The activity may have been destroyed while the songs were collected, so nothing is shown
        // or started then.
        if (isDestroyed()) return;
        showProgress(false);
        // Selected sets can still yield no songs, which gets the same toast as an empty selection.
        if (musicList.isEmpty()) {
            ToastUtils.show(this, R.string.select_musics_empty);
            return;
        }
        handleMenuAction(v.getId(), musicList);
    }

    private void updateEmptyState() {
        // Empty state follows the adapter count, which tracks musicSets after removals.
        if (adapter.getItemCount() == 0) {
            emptyHelper.showEmpty();
        } else {
            emptyHelper.hideEmpty();
        }
        indexBarController.setData(setId, musicSets);
    }
}
