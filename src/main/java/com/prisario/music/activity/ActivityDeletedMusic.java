/*
 * Shows the songs MusicManager returns for the set created in onInit and acts on the rows the user
 * selects. initView builds the toolbar, the select-all action view, the adapter and the
 * empty-state model, then calls refreshData; loadData fetches the list and onDataLoaded hands it
 * to the adapter. The restore button sets delete state 1 on the selected songs and saves them on
 * BackgroundExecutor. The delete button asks for confirmation and then passes the songs to
 * DeleteMusicHelper. Both paths show a loading dialog that is closed when the work ends, and they
 * may tell AudioController listeners to refresh.
 */
package com.prisario.music.activity;

import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.LogUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import adapter.MusicListAdapter;
import app.adapter.SelectionListener;

import app.constant.ListDivider;

import app.dialog.BaseDialog;
import app.dialog.CustomDialog;

import app.common.DialogBuilders;

import app.empty.RecyclerEmptyModel;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.musicutil.AudioController;

import app.loading.DialogUtils;

import callback.OperationCallback;
import deletion.DeleteMusicHelper;
import deletion.DeleteMusicOperation;

import app.operation.OperationItem;
import queue.OperationQueue;

import result.OperationResult;

/**
 * Lists the songs of the set built in onInit and lets the user select some, then restore them
 * or delete their source files. The select-all icon and toolbar title follow the adapter's
 * selection count.
 */
public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {
    private MusicSet musicSet;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private MusicListAdapter adapter;
    private RecyclerEmptyModel emptyModel;
    /**
     * Toolbar select-all icon. Its selected state means every row is selected: onCountChanged sets
     * it, onClick toggles it and refreshSelection clears it.
     */
    private ImageView selectAllView;

    /**
     * Starts this screen with no extras, because everything it shows comes from the set built in
     * onInit.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityDeletedMusic.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    protected boolean onInit(Bundle saveState) {
        // The adapter and loadData both read this set, so it is created here rather than in
        // initView.
        musicSet = new MusicSet(-15);
        return super.onInit(saveState);
    }

    @Override
    protected void initView(View contentView, Bundle saveState) {
        StatusBarUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The view is inflated with a null parent, so its layout params are built here. END with
        // CENTER_VERTICAL places it at the toolbar's trailing edge, centred vertically.
        View actionView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(actionView, layoutParams);
        selectAllView = actionView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter keeps the selection state. Setting this activity as its SelectionListener
        // sends every change in the selection count to onCountChanged.
        adapter = new MusicListAdapter(recyclerView, getLayoutInflater(), musicSet, false);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);

        emptyModel = new RecyclerEmptyModel(recyclerView, contentView.findViewById(R.id.layout_list_empty));
        emptyModel.setEmptyText(getString(R.string.music_empty));

        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // Data is requested only after the adapter and emptyModel exist, because onDataLoaded uses
        // both.
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
        // After the base theming, this also styles the list divider, so the divider follows each
        // theme change.
        ThemeManager.getInstance().applyTheme(recyclerView, ListDivider.EDIT_TEXT, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onCountChanged(int selectCount) {
        // The select-all icon shows as selected only when every row is selected. The > 0 test
        // keeps it off for an empty list, where 0 == 0 would otherwise hold. Example: with 5 rows,
        // 5 selected turns it on and 4 selected turns it off.
        selectAllView.setSelected(selectCount > 0 && selectCount == adapter.getItemCount());
        // The singular string is used only for exactly one song. Every other count, zero included,
        // uses the plural string.
        toolbar.setTitle(selectCount == 1 ? getString(R.string.select_music, selectCount) :
                getString(R.string.select_musics, selectCount));
    }

    @Override
    protected Object loadData(Object param) {
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // loadData returns the list from getMusicsInSet, so the unchecked cast holds.
        List<Music> musics = (List<Music>) result;
        adapter.setMusics(musics);
        // The empty view is chosen from the adapter's count after setMusics, so an empty list
        // shows the empty text instead of blank rows.
        if (adapter.getItemCount() == 0) {
            emptyModel.showEmpty();
        } else {
            emptyModel.hideEmpty();
        }
    }

    /**
     * Sets delete state 1 on each selected song on the calling thread. It then saves all of them
     * with a single updateMusics call on BackgroundExecutor. The follow-up work is posted back
     * with runOnUiThread because it touches dialogs, toasts and views.
     */
    private void restoreMusics(List<Music> musics) {
        showWaiting();
        for (Music music: musics) {
            music.setDeleteState(1);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().updateMusics(musics);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaiting();
                        ToastUtils.show(ActivityDeletedMusic.this, R.string.succeed);
                        // Other listeners are told to reload. This method does not call
                        // refreshData itself; it only clears the selection.
                        AudioController.getInstance().notifyListenersRefresh();
                        refreshSelection();
                    }
                });
            }
        });
    }

    /**
     * Resets the select-all icon and empties the adapter's selection once a restore has been
     * saved.
     */
    public void refreshSelection() {
        selectAllView.setSelected(false);
        adapter.clearSelection();
    }

    /**
     * Deletion starts only from the dialog's positive button. No negative listener is set, so
     * cancel just closes the dialog.
     */
    private void confirmDelete(ArrayList<Music> musics) {
        CustomDialog.CustomDialogParams builder = DialogBuilders.createDialog(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.delete_musics);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the confirmation dialog before deleteSourceFiles opens the loading
                // dialog. The reverse order would close the loading dialog straight away.
                BaseDialog.dismissAll();
                deleteSourceFiles(musics);
            }
        };
        CustomDialog.showDialog(this, builder);
    }

    private void showWaiting() {
        DialogUtils.showLoading(this, getString(R.string.common_waiting));
    }

    /**
     * dismissAll closes every open BaseDialog, not only the loading one, so it also closes any
     * confirmation dialog still showing.
     */
    private void dismissWaiting() {
        BaseDialog.dismissAll();
    }

    /**
     * DeleteMusicHelper runs the deletions. onOperationEnd receives each finished operation and
     * its success flag, and onResult receives the result list and a count once the queue reports.
     */
    private void deleteSourceFiles(final List<Music> musics) {
        showWaiting();
        DeleteMusicHelper.execute(musics, new OperationCallback() {

            @Override
            public void onOperationEnd(Context context, OperationItem<? extends OperationResult> operationItem,
                                       boolean success) {
                super.onOperationEnd(context, operationItem, success);
                if (success) {
                    // The operation is cast straight to DeleteMusicOperation, so only operations
                    // of that type may reach this callback.
                    Music music = ((DeleteMusicOperation) operationItem.getOperation()).getMusic();
                    if (LogUtil.DEBUG)
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
                    // Only a song in delete state 0 moves to state 2, gets the current time and is
                    // saved. A song in any other state keeps its state and time. Example: state 0
                    // becomes 2, while state 1 is left untouched.
                    if (music.getDeleteState() == 0) {
                        music.setDeleteState(2);
                        music.setDeleteTime(System.currentTimeMillis());
                        MusicManager.getInstance().updateMusic(music, false);
                    }
                }
            }
        }, new OperationQueue.OperationListener() {
            @Override
            public void onResult(List<OperationItem<? extends OperationResult>> results, int operateCount) {
                // The loading dialog closes whatever the outcome. Listeners are told to refresh
                // only when operateCount is at least one.
                dismissWaiting();
                if (operateCount > 0) {
                    if (LogUtil.DEBUG)
                        Log.e("ActivityDeletedMusic", "onResult:" + operateCount);
                    AudioController.getInstance().notifyListenersRefresh();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restore_deleted_music) {
            // Copies the selection, so later changes in the adapter do not alter the list being
            // restored or deleted.
            ArrayList<Music> selectMusics = new ArrayList<>(adapter.getSelectedMusics());
            if (selectMusics.isEmpty()) {
                ToastUtils.show(this, R.string.select_musics_empty);
                return;
            }
            restoreMusics(selectMusics);
        } else if (id == R.id.delete_source_file) {
            ArrayList<Music> selectMusics = new ArrayList<>(adapter.getSelectedMusics());
            if (selectMusics.isEmpty()) {
                ToastUtils.show(this, R.string.select_musics_empty);
                return;
            }
            confirmDelete(selectMusics);
        } else if (id == R.id.main_info_selectall) {
            // With no rows there is nothing to select, so the icon is not toggled.
            if (adapter.getItemCount() == 0) {
                return;
            }
            // The icon's new selected state decides whether selectAll selects every row or clears
            // every row.
            v.setSelected(!v.isSelected());
            adapter.selectAll(v.isSelected());
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object object, View view) {
        // Handles the selectAll and bottomButton theme tags itself and passes any other tag to the
        // base class.
        if ("selectAll".equals(object)) {
            int color1, color2;
            // When the theme colour is still the tint, the two text colours are used.
            // Otherwise the text colour is paired with the theme colour.
            if (theme.getTintColor() == theme.getThemeColor()) {
                color1 = theme.getSecondaryTextColor();
                color2 = theme.getTextColor();
            } else {
                color1 = theme.getTextColor();
                color2 = theme.getThemeColor();
            }
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil
                    .createSelectedStateList(color1, color2));
            return true;
        } else if ("bottomButton".equals(object)) {
            if (view instanceof TextView) {
                // Bottom buttons get a stroke drawable built from 4dp and 1.5dp sizes with the
                // theme and background colours. The branch returns true even when the view is not
                // a TextView, so the base class never styles such a view.
                ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(
                        DensityUtil.dp2px(view.getContext(), 4), DensityUtil.dp2px(view.getContext(), 1.5f), theme.getThemeColor(), theme.getBackgroundColor()));
                ((TextView) view).setTextColor(theme.getTextColor());
            }
            return true;
        }
        return super.applyThemeToView(theme, object, view);
    }


    @Override
    protected void onDestroy() {
        // Closes any loading or confirmation dialog that is still open before the activity is torn
        // down.
        dismissWaiting();
        super.onDestroy();
    }
}
