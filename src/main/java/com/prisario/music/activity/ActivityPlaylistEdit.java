/*
 * Lets the user choose among playlists handed over by start and act on the chosen ones: play,
 * enqueue, add to another playlist, share or delete. editList holds every shown playlist and
 * selectedList the chosen subset; after each change to them the code calls notifyDataSetChanged
 * and usually updateTitle. Play, enqueue and add run LoadMusicsTask on the IO executor, which
 * collects the songs and posts MusicsLoadedCallback to the UI thread, which calls onMusicAction
 * with the clicked view's id. Deletion runs on BackgroundExecutor and updates the lists back on
 * the main thread.
 */
package com.prisario.music.activity;

import app.util.ArgumentCache;
import app.util.ColorUtil;
import app.util.DrawableUtils;
import app.util.MainHandler;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlaylistEditAdapter;
import app.common.DialogBuilders;
import app.dialog.BaseDialog;
import app.dialog.CustomDialog;
import app.empty.RecyclerEmptyModel;
import app.musicutil.AudioController;
import app.popup.MusicShareMenu;
import app.thread.ThreadPools;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.theme.ColorTheme;

import app.popup.SortPopupHelper;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.loading.DialogUtils;

import drag.SortableCallback;

import app.event.MusicSetChangeEvent;
import event.PlaylistChangeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 播放列表编辑页面
 * 支持对选中的播放列表进行播放、加入队列、添加到其他列表、删除等操作
 * 实现了 View.OnClickListener 接口以处理点击事件
 */
public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyView;
    private PlaylistEditAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    // 存储所有可编辑的播放列表
    private final ArrayList<MusicSet> editList = new ArrayList<>();
    // 存储用户选中的播放列表
    private final ArrayList<MusicSet> selectedList = new ArrayList<>();

    /**
     * 隐藏加载对话框
     */
    private void hideLoading() {
        // Calls BaseDialog.dismissAll instead of closing one dialog; showLoading keeps no
        // reference to the dialog it opens.
        BaseDialog.dismissAll();
    }

    /**
     * 显示删除确认对话框
     * 根据选中的播放列表数量显示相应的确认消息
     */
    private void showDeleteDialog() {
        // With nothing selected no dialog opens; the toast reuses the playlist_is_empty string.
        if (selectedList.isEmpty()) {
            ToastUtils.show(this, R.string.playlist_is_empty);
            return;
        }
        CustomDialog.CustomDialogParams builder = DialogBuilders.createDialog(this);
        builder.title = getString(R.string.delete_playlist);
        // One selected set names that playlist in the message; two or more show only the count,
        // e.g. 3 selected gives delete_x_playlists filled with 3.
        builder.message = selectedList.size() == 1
                ? getString(R.string.delete_playlist_x, selectedList.get(0).getName())
                : getString(R.string.delete_x_playlists, selectedList.size());
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
                // The selection is copied before the background work, so changes to selectedList
                // on the UI thread meanwhile don't change which sets are deleted or later removed
                // from editList.
                final List<MusicSet> sets = new ArrayList<>(selectedList);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.getInstance().deleteMusicSets(sets);
                        // List and view updates are posted to the main thread because the adapter
                        // and views are touched there; the loading dialog is dismissed first.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                selectedList.clear();
                                // Only the copied sets leave editList; selectedList is simply
                                // cleared since every set it held was deleted.
                                editList.removeAll(sets);
                                adapter.notifyDataSetChanged();
                                updateTitle();
                                updateEmptyState();
                                // 发送播放列表变化事件
                                AudioController.getInstance().dispatchEvent(new PlaylistChangeEvent());
                            }
                        });
                    }
                });
            }
        };
        CustomDialog.showDialog(this, builder);
    }

    /**
     * 处理音乐操作
     *
     * @param id     操作类型的 ID
     * @param musics 选中的音乐列表
     */
    final void onMusicAction(int id, List<Music> musics) {
        // MusicsLoadedCallback calls this on the UI thread, passing the id of the button that
        // started LoadMusicsTask, so the id picks the action.
        switch (id) {
            case R.id.main_info_play: {
                // 播放选中的音乐
                ToastUtils.show(this, getString(R.string.edit_play_tips, musics.size()));
                AudioController.getInstance().setMusicListAtWithMode(musics, 0, 5);
                break;
            }
            case R.id.main_info_enqueue: {
                // 加入播放队列
                ToastUtils.show(this, getString(R.string.enqueue_msg_count, musics.size()));
                AudioController.getInstance().appendMusics(musics);
                break;
            }
            case R.id.main_info_add: {
                // 选择要添加到的播放列表
                ActivityPlaylistSelect.launch(this, musics, 1);
                return;
            }
            // Any other id returns without touching the selection.
            default:
                return;
        }
        // Reached only by play and enqueue, which clear the selection at once.
        clearSelection();
    }

    /**
     * 加载选中的音乐
     *
     * @param view 触发操作的视图
     * @param addToPlaylist 是否用于添加到播放列表
     */
    private void loadSelectedMusics(View view, boolean addToPlaylist) {
        // A copy of the selection goes to the task, so the IO thread never reads selectedList
        // while the UI thread changes it; the view is kept so its id later chooses the action.
        ThreadPools.getIoExecutor().execute(new LoadMusicsTask(this, new ArrayList<>(selectedList), addToPlaylist, view));
    }

    /**
     * 启动 ActivityPlaylistEdit 页面
     *
     * @param activity 上下文
     * @param sets 播放列表列表
     */
    public static void start(Context activity, List<MusicSet> sets) {
        // 只保留 ID 大于 1 的播放列表
        List<MusicSet> filteredSets = new ArrayList<>();
        for (MusicSet set : sets) {
            // Sets with an id of 1 or less are dropped; e.g. ids 1, 5, 7 open the screen with 5
            // and 7, while a list holding only id 1 gives a toast and no launch.
            if (set.getId() > 1) {
                filteredSets.add(set);
            }
        }
        if (filteredSets.isEmpty()) {
            ToastUtils.show(activity, R.string.playlist_is_empty);
            return;
        }
        ArgumentCache.get("ActivityPlaylistEdit_SetList_Selected", true);
        // The list goes through ArgumentCache instead of the Intent; initView reads it back under
        // the same key.
        ArgumentCache.put("ActivityPlaylistEdit_SetList", filteredSets);
        activity.startActivity(new Intent(activity, ActivityPlaylistEdit.class));
    }

    /**
     * 显示加载指示器
     */
    private void showLoading() {
        DialogUtils.showLoading(this, getString(R.string.common_loading));
    }

    /**
     * 更新空列表状态显示
     */
    private void updateEmptyState() {
        // Based on the adapter's item count, so it follows editList after deletions.
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    /**
     * 更新工具栏标题显示选中项目数量
     */
    public void updateTitle() {
        int selectedCount = selectedList.size();
        // Select-all shows as selected only when something is selected and every row is: 4 of 4
        // selects it, while 3 of 4 or 0 of 0 do not.
        selectAllView.setSelected(!selectedList.isEmpty() && selectedCount == adapter.getItemCount());
        // The singular string is used for exactly one; zero and two or more use the plural.
        toolbar.setTitle(
                selectedCount == 1
                        ? getString(R.string.playlist_selected, selectedCount)
                        : getString(R.string.playlists_selected, selectedCount)
        );
    }

    /**
     * 清空所有选择并更新 UI
     */
    public void clearSelection() {
        // Resets the select-all view before updateTitle recomputes it from the now empty
        // selection.
        selectAllView.setSelected(false);
        selectedList.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // 从缓存加载播放列表数据
        editList.clear();
        // Both lists are emptied before reading, so running initView again does not double the
        // rows; a missing key leaves that list empty.
        selectedList.clear();
        List<MusicSet> cachedSetList = (List<MusicSet>) ArgumentCache.get("ActivityPlaylistEdit_SetList", true);
        if (cachedSetList != null) {
            editList.addAll(cachedSetList);
        }
        // Restores the selection stored by onSaveInstanceState when the screen is rebuilt.
        List<MusicSet> cachedSelectedList = (List<MusicSet>) ArgumentCache.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (cachedSelectedList != null) {
            selectedList.addAll(cachedSelectedList);
        }
        // 状态栏与工具栏设置
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // 全选按钮
        View subView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the select-all view is as wide as its
        // content, spans the toolbar height and sits at the end.
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(-2, -1);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(subView, layoutParams);
        selectAllView = subView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        // 列表与拖拽排序
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        SortableCallback sortableCallback = new SortableCallback(null);
        // Long-press dragging is turned off; the same helper is also passed to the adapter below.
        sortableCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(sortableCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // 列表适配器
        adapter = new PlaylistEditAdapter(this, recyclerView, itemTouchHelper, editList, selectedList);
        // The adapter is built from editList, selectedList and the drag helper; each later change
        // to those lists here is followed by notifyDataSetChanged.
        recyclerView.setAdapter(adapter);

        // 空列表显示
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.playlist_is_empty));
        // Runs only after the adapter exists because it reads the adapter's item count.
        updateEmptyState();

        // 操作按钮
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // Called last, since updateTitle needs both selectAllView and the adapter.
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object param, View view) {
        if ("selectAll".equals(param)) {
            // The normal and selected tints swap depending on whether the theme color is still the
            // tint.
            int normalColor = theme.getTintColor() == theme.getThemeColor()
                    ? theme.getSecondaryTextColor()
                    : theme.getTextColor();
            int selectedColor = theme.getTintColor() == theme.getThemeColor()
                    ? theme.getTextColor()
                    : theme.getThemeColor();
            ImageViewCompat.setImageTintList(
                    (ImageView) view,
                    ColorUtil.createSelectedStateList(normalColor, selectedColor)
            );
            return true;
        } else if ("bottomDivider".equals(param)) {
            // 浅色主题且需要显示分割线时设置分割线颜色
            if (theme.isLightTheme() && theme.isGradientTheme()) {
                // Other themes keep the layout's own divider background; true is returned either
                // way, so the base class never styles this view.
                view.setBackgroundColor(436207616);
            }
            return true;
        } else if ("bottomMenuItem".equals(param)) {
            // Pressed feedback uses the theme's pressed color.
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(param)) {
            // Views that are neither TextView nor ImageView stay unstyled but are still reported
            // as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
            }
            return true;
        }
        // Unknown params fall through to the base class.
        return super.applyThemeToView(theme, param, view);
    }

    @Override
    protected Object loadData(Object param) {
        // Builds an id-to-set map for onDataLoaded; if two sets share an id the later one wins.
        List<MusicSet> sets = MusicManager.getInstance().getPlaylists(false);
        HashMap<Integer, MusicSet> map = new HashMap<>();
        for (MusicSet set : sets) {
            map.put(set.getId(), set);
        }
        return map;
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        HashMap<Integer, MusicSet> setMap = (HashMap<Integer, MusicSet>) data;
        // 刷新封面
        for (MusicSet set : editList) {
            MusicSet newSet = setMap.get(set.getId());
            if (newSet != null) {
                set.setArtworkPath(newSet.getArtworkPath());
            }
        }
        // The refresh is skipped while adapter is still null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChanged(Object eventObject) {
        super.onItemChanged(eventObject);
        // 更新播放列表名称
        if (eventObject instanceof MusicSetChangeEvent) {
            MusicSet set = ((MusicSetChangeEvent) eventObject).getNewSet();
            for (MusicSet editSet : editList) {
                // Renames only the first set with a matching id and stops; other events go only to
                // super.
                if (editSet.getId() == set.getId()) {
                    editSet.setName(set.getName());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the launch in onMusicAction; a cancelled result leaves the
        // selection as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
            refreshData();
        }
    }

    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.main_info_more: {
                // The share menu needs at least one selected set.
                if (selectedList.isEmpty()) {
                    ToastUtils.show(this, R.string.playlist_is_empty);
                    break;
                }
                new MusicShareMenu(this, new ArrayList<>(selectedList)).show(target);
                break;
            }
            case R.id.main_info_enqueue:
            case R.id.main_info_add: {
                // One case serves both buttons: the add flag is true only for main_info_add, and
                // LoadMusicsTask passes it to MusicListUtil.collectMusics.
                loadSelectedMusics(target, target.getId() == R.id.main_info_add);
                break;
            }
            case R.id.main_info_selectall: {
                // The view is toggled before the list is rebuilt, so isSelected below reads the
                // new state: selecting fills selectedList with every set in editList, deselecting
                // leaves it empty.
                target.setSelected(!target.isSelected());
                selectedList.clear();
                if (target.isSelected()) {
                    selectedList.addAll(editList);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
            }
            case R.id.main_info_delete: {
                showDeleteDialog();
                break;
            }
            case R.id.main_info_play: {
                // Play collects songs with the add flag false, like enqueue.
                loadSelectedMusics(target, false);
                break;
            }
            default: {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys initView reads, so a rebuilt screen gets back both its rows
        // and its selection.
        ArgumentCache.put("ActivityPlaylistEdit_SetList", editList);
        ArgumentCache.put("ActivityPlaylistEdit_SetList_Selected", selectedList);
    }

    @Override
    protected int getNavigationBarColor(ColorTheme theme) {
        return SortPopupHelper.getNavigationBarColor(this, theme);
    }
}
