/*
 * Lets the user pick songs from any music set or folder and add them to the set passed in the
 * intent, then closes. One screen shows either a song list with checkboxes or a list of folder
 * sets. Which one is shown depends on which adapter is current. Every view change goes through
 * refreshList, which calls refreshData. That sends a LoadParams to requestLoad, and the result
 * comes back in onDataLoaded. The confirm button sends a SaveParams down the same requestLoad
 * path, and the activity finishes once the save result arrives.
 */
package com.prisario.music.activity;

import app.util.ClickGuard;
import app.common.CommonUtils;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.EditTextUtils;
import app.util.KeyboardUtils;
import app.util.LogUtil;
import app.util.StatusBarUtils;
import app.util.ColorUtil;
import app.util.ViewUtils;
import app.util.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.empty.RecyclerEmptyModel;

import app.constant.ListDivider;

import app.adapter.MusicSelectAdapter;
import app.adapter.MusicSetAdapter;
import app.adapter.SelectionListener;
import app.adapter.FilterableListAdapter;

import app.common.MusicSetUtil;
import app.common.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

import app.popup.SortPopupHelper;

import app.musicutil.AudioController;

import app.theme.ColorTheme;
import app.skin.SkinColorHelper;
import app.constant.ThemeManager;

import app.dialog.BaseDialog;

import app.loading.DialogUtils;

import app.data.MusicManager;

import listener.ItemClickListener;

/**
 * The activity is its own listener for the search and clear/select-all clicks, search text changes
 * and folder spinner item picks.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Target set read from the intent. It is the destination of the save, it is removed from the
     * spinner's built-in list, and its songs are preselected in the song list.
     */
    private MusicSet originSet;

    /**
     * Set whose songs the song list shows. Its id decides the spinner contents, sort menu
     * visibility and back navigation.
     */
    private MusicSet currentSet;
    /**
     * Song-mode set remembered when switching to the folder list, so the switch button can bring
     * the same set back.
     */
    private MusicSet savedSet;

    private MusicSelectAdapter musicAdapter;
    private MusicSetAdapter folderAdapter;
    /**
     * Always one of the two adapters. isFolderMode compares by identity, so it must never hold any
     * other instance.
     */
    private FilterableListAdapter<?, ?> currentAdapter;

    private CustomSpinner folderSpinner;
    /**
     * Index-aligned with the spinner entries, so onItemClick can map a spinner position straight
     * back to a set.
     */
    private final List<MusicSet> musicSets = new ArrayList<>();

    private Toolbar toolbar;
    private MenuItem switchMenuItem;
    private MenuItem sortMenuItem;
    private View selectAllLayout;
    private TextView confirmButton;

    private MusicRecyclerView recyclerView;
    private ImageView selectAllIcon;
    private ImageView searchClear;
    private EditText searchEdit;
    private IndexBarController indexHelper;
    private RecyclerEmptyModel emptyViewHelper;

    private final SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            // The select-all icon reflects whether every item is selected. The title uses the
            // singular string only when exactly one song is selected.
            selectAllIcon.setSelected(musicAdapter.isAllSelected());
            int selected = musicAdapter.getSelectedCount();
            toolbar.setTitle(selected == 1 ? getString(R.string.select_music, selected) : getString(R.string.select_musics, selected));
            ToolbarUtils.enableMultiLineTitle(toolbar);
            ViewUtils.setHidden(confirmButton, count == 0);
        }
    };

    private final ItemClickListener<MusicSet> itemClickListener = new ItemClickListener<MusicSet>() {
        @Override
        public void onItemClick(MusicSet bean, View v, int position) {
            // The repeat-click check drops the tap before any state changes.
            if (!ClickGuard.canClick()) return;
            if (!currentSet.equals(bean)) {
                currentSet = bean;
            }
            // Clears the old songs first so the previous set's list doesn't stay visible while the
            // picked folder loads.
            musicAdapter.setAllItems(new ArrayList<>());
            currentAdapter = musicAdapter;
            refreshList();
        }
    };

    /**
     * Rebuilds the spinner. With folder true it lists only the given sets. Otherwise it lists all
     * songs, favorites, recently added and recently played, then the given sets.
     */
    private void updateFolderSpinner(List<MusicSet> sets, boolean folder) {
        musicSets.clear();
        if (folder) {
            if (sets != null) musicSets.addAll(sets);
        } else {
            MusicSet allSongs = MusicSetUtil.songsSet(this);
            allSongs.setName(getString(R.string.all_songs));
            musicSets.add(allSongs);
            musicSets.add(MusicSetUtil.favoriteSet(this));
            musicSets.add(MusicSetUtil.recentAddedSet(this));
            musicSets.add(MusicSetUtil.recentPlayedSet(this));
            if (sets != null) musicSets.addAll(sets);
            // Leaves out the target set so the user cannot add songs to the set from itself. It
            // runs after the loaded sets are added, so it removes the target from those too.
            musicSets.remove(originSet);
        }

        String[] entries = new String[musicSets.size()];
        // Stays -1 when the current set is not in the list, for example a folder set shown in song
        // mode with the built-in list.
        int position = -1;
        for (int i = 0; i < musicSets.size(); i++) {
            entries[i] = MusicSetUtil.getSetPathName(musicSets.get(i));
            if (CommonUtils.isEqual(currentSet, musicSets.get(i))) position = i;
        }
        folderSpinner.setEntries(entries);
        folderSpinner.setSelection(position);
    }

    /**
     * Feeds the index bar the visible items. In folder mode the id -6 is passed in place of a set.
     */
    private void updateSelectInfo() {
        if (isFolderMode()) {
            indexHelper.setData(-6, folderAdapter.getItems());
        } else {
            indexHelper.setData(currentSet, musicAdapter.getItems());
        }
    }

    /**
     * Shared step for every switch between song and folder views: adjusts the chrome, restores
     * search text, swaps the adapter and reloads.
     */
    private void refreshList() {
        if (isFolderMode()) {
            selectAllLayout.setVisibility(View.GONE);
            emptyViewHelper.setEmptyImage(R.drawable.folder_empty_image);
            emptyViewHelper.setEmptyText(getString(R.string.folder_is_empty));
        } else {
            selectAllLayout.setVisibility(View.VISIBLE);
            emptyViewHelper.setEmptyImage(R.drawable.music_empty_image);
            emptyViewHelper.setEmptyText(getString(R.string.music_empty));
            ((AppBarLayout) findViewById(R.id.appbar_layout)).setExpanded(true, false);
        }
        switchMenuItem.setIcon(isFolderMode() || isFolderSet() ? R.drawable.vector_menu_switch_music : R.drawable.vector_menu_switch_folder);

        // The listener is detached while the text is restored. This stops afterTextChanged from
        // running and writing the same filter back into the adapter. Each adapter keeps its own
        // filter text, and this shows the one for the adapter being shown.
        this.searchEdit.removeTextChangedListener(this);
        this.searchEdit.setText(this.currentAdapter.getFilterText());
        this.searchEdit.setSelection(this.searchEdit.getText().length());
        this.searchEdit.addTextChangedListener(this);

        // Debug builds: the list must always show one of the two adapters
        if (LogUtil.DEBUG) {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != musicAdapter && adapter != folderAdapter) {
                ToastUtils.show(this, "此处有问题，需要修改");
            }
        }
        // The adapter is only swapped when it changed, which avoids resetting the list needlessly.
        if (recyclerView.getAdapter() != currentAdapter)
            recyclerView.setAdapter(currentAdapter);
        // The empty view stays hidden until the load result arrives and decides it.
        emptyViewHelper.setShowEmpty(false);

        updateMenuVisibility();
        refreshData();
    }

    private void updateMenuVisibility() {
        // Sort is hidden only in song mode while the current set's id is -2.
        sortMenuItem.setVisible(isFolderMode() || currentSet.getId() != -2);
    }

    private boolean isFolderMode() {
        return currentAdapter == folderAdapter;
    }

    private boolean isFolderSet() {
        return currentSet != null && currentSet.getId() == -6;
    }

    /**
     * The toast-and-return check runs before any loading dialog is shown. Because of this, an
     * empty selection never reaches the save.
     */
    private void confirmSelection() {
        final SaveParams saveParams = new SaveParams();
        if (musicAdapter.getSelectedCount() == 0) {
            ToastUtils.show(this, R.string.select_musics_empty);
            return;
        }
        // Copies the selection so later changes in the adapter don't alter the list being saved.
        saveParams.songs = new ArrayList<>(musicAdapter.getSelectedItems());
        saveParams.targetSet = originSet;
        DialogUtils.showLoading(this, getString(R.string.common_waiting));
        requestLoad(saveParams);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(v -> onNavBackClick());
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(item));

        selectAllLayout = contentView.findViewById(R.id.select_all_layout);
        confirmButton = contentView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(v -> onConfirmClick());

        musicAdapter = new MusicSelectAdapter(getLayoutInflater());
        folderAdapter = new MusicSetAdapter(getLayoutInflater());
        // Song mode is the starting view.
        currentAdapter = musicAdapter;

        recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(currentAdapter);

        musicAdapter.setSelectionListener(selectionListener);
        folderAdapter.setItemClickListener(itemClickListener);

        emptyViewHelper = new RecyclerEmptyModel(recyclerView, contentView.findViewById(R.id.layout_list_empty));

        selectAllIcon = contentView.findViewById(R.id.main_info_selectall);
        selectAllIcon.setOnClickListener(this);
        searchClear = findViewById(R.id.search_edit_clear);
        searchClear.setOnClickListener(this);
        searchEdit = contentView.findViewById(R.id.search_edit_text);
        // Search input is capped at 120 characters.
        EditTextUtils.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);

        folderSpinner = contentView.findViewById(R.id.main_info_spinner);
        // At first only the built-in sets are listed. The loaded sets are added in onDataLoaded.
        updateFolderSpinner(null, currentSet.getId() == -6);
        folderSpinner.setOnItemClickListener(this);

        RecyclerIndexBar recyclerIndexBar = contentView.findViewById(R.id.recyclerview_index);
        indexHelper = new IndexBarController(recyclerView, recyclerIndexBar);

        // The first load happens here. refreshList is not called, so the chrome keeps the layout
        // defaults set above.
        refreshData();
    }

    private void showSortPopup(View view) {
        if (!isFolderMode()) {
            SortPopupHelper.showMusicSort(this, currentSet, view);
        } else {
            SortPopupHelper.showFolderSort(this, view);
        }
    }

    private void onNavBackClick() {
        onBackPressed();
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (R.id.menu_switch == item.getItemId()) {
            // Leaves the folder list, or a folder set opened from it, and goes back to the set
            // saved when folder mode was entered.
            if (isFolderMode() || isFolderSet()) {
                currentAdapter = musicAdapter;
                currentSet = savedSet;
            } else {
                currentAdapter = folderAdapter;
                savedSet = currentSet;
            }
            refreshList();
            KeyboardUtils.hideKeyboard(searchEdit, this);
        } else if (item.getItemId() == R.id.menu_sort) {
            // The popup is anchored to the menu item's view. The popup is skipped if the toolbar
            // has not laid that view out.
            View view = toolbar.findViewById(item.getItemId());
            if (view != null) showSortPopup(view);
        }
        return true;
    }

    private void onConfirmClick() {
        if (!ClickGuard.canClick()) return;
        confirmSelection();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected boolean onInit(Bundle savedInstanceState) {
        // Default set and saved set both start as all songs, so switching back from folders before
        // any pick shows all songs.
        currentSet = MusicSetUtil.songsSet(this);
        savedSet = currentSet;
        // The extra key matches the one written by start.
        if (getIntent() != null) originSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        // Without a target set in the intent, this returns true without running super.onInit.
        if (originSet == null) return true;
        return super.onInit(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Inside a folder set opened from the folder list, back returns to the folder list instead
        // of closing the screen.
        if (!isFolderMode() && currentSet.getId() == -6) {
            currentAdapter = folderAdapter;
            refreshList();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        BaseDialog.dismissAll();
        // The null check covers the case where onInit returned early and the index bar was never
        // built.
        if (indexHelper != null) indexHelper.release();
        super.onDestroy();
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
        emptyViewHelper.setTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, ListDivider.EDIT_TEXT, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object key, View view) {
        if ("selectAll".equals(key)) {
            // Single mode means the theme color is still the tint. In that case the tint
            // runs from secondary text color to text color instead of to the theme color.
            boolean singleMode = theme.getTintColor() == theme.getThemeColor();
            // Otherwise the tint runs from an unselected color for light or dark themes to the
            // theme color.
            int startColor = singleMode ? theme.getSecondaryTextColor() : SkinColorHelper.getUnselectedColor(theme.isLightTheme());
            int endColor = singleMode ? theme.getTextColor() : theme.getThemeColor();
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtil.createSelectedStateList(startColor, endColor));
            return true;
        } else if ("editTextBackground".equals(key)) {
            // An 8dp rounded fill, translucent black on light themes and translucent white on dark
            // ones.
            ViewUtils.setBackground(view, DrawableUtils.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 8.0F),
                    theme.isLightTheme() ? 0x14000000 : 0x14FFFFFF));
            return true;
        } else if ("titleColor".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                ((TextView) view).setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(key)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, SkinColorHelper.createSelectBoxTint(theme));
            }
            return true;
        } else if ("buttonConfirm".equals(key)) {
            int radius = DensityUtil.dp2px(view.getContext(), 4.0F);
            // A 4dp rounded selector built from the theme color and a translucent white.
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x33FFFFFF, radius));
            return true;
        }
        return super.applyThemeToView(theme, key, view);
    }

    @Override
    protected Object loadData(Object obj) {
        if (obj instanceof LoadParams) {
            LoadParams params = (LoadParams) obj;
            LoadResult result = new LoadResult();
            // Only one of the two branches is loaded. Folder mode fetches just the folder sets.
            // Song mode fetches the target set's songs, the current set's songs and the spinner's
            // sets.
            if (params.folderMode) {
                result.folderSets = MusicManager.getInstance().getMusicSets(-6);
            } else {
                result.originSongs = MusicManager.getInstance().getMusicList(params.originSet);
                result.currentSongs = MusicManager.getInstance().getMusicList(params.currentSet);
                // With a folder set current, the spinner gets the folder sets. Otherwise it gets
                // the playlists.
                if (params.currentSet.getId() == -6) {
                    result.sets = MusicManager.getInstance().getMusicSets(-6);
                } else {
                    result.sets = MusicManager.getInstance().getPlaylists(true);
                }
            }
            return result;
        } else if (obj instanceof SaveParams) {
            SaveParams params = (SaveParams) obj;
            SaveResult result = new SaveResult();
            MusicManager.getInstance().addMusicsToSet(params.songs, params.targetSet);
            // For the set with id 1, each saved song is also flagged as a favorite and the audio
            // controller is given the updated songs.
            if (params.targetSet.getId() == 1) {
                for (Music item : params.songs) item.setFavorite(true);
                AudioController.getInstance().updateMusicList(params.songs);
            }
            result.success = true;
            return result;
        }
        return super.loadData(obj);
    }

    @Override
    protected void onDataLoaded(Object obj, Object result) {
        if (obj instanceof LoadParams) {
            LoadParams params = (LoadParams) obj;
            LoadResult loadResult = (LoadResult) result;
            if (params.folderMode) {
                // Each result is applied only if the view still matches the request's mode. This
                // means a load finishing after the user switched views is dropped.
                if (isFolderMode()) {
                    folderAdapter.setAllItems(loadResult.folderSets);
                    emptyViewHelper.setShowEmpty(currentAdapter.getItemCount() == 0);
                }
            } else if (!isFolderMode()) {
                musicAdapter.setAllItems(loadResult.currentSongs);
                // Preselects songs already in the target set, so they appear checked.
                musicAdapter.replaceSelection(loadResult.originSongs);
                emptyViewHelper.setShowEmpty(currentAdapter.getItemCount() == 0);
                // The spinner is rebuilt only in song mode, now with the loaded sets after the
                // built-in ones.
                updateFolderSpinner(loadResult.sets, params.currentSet.getId() == -6);
            }
            updateSelectInfo();
        } else if (obj instanceof SaveParams) {
            SaveResult saveResult = (SaveResult) result;
            // The loading dialog from confirmSelection is closed before the screen finishes.
            // Listeners are told to refresh only on success.
            BaseDialog.dismissAll();
            finish();
            if (saveResult.success) AudioController.getInstance().notifyListenersRefresh();
        }
    }

    @Override
    public void refreshData() {
        LoadParams params = new LoadParams();
        // Captures mode and sets now, so onDataLoaded can compare them against the view when the
        // result returns.
        params.folderMode = isFolderMode();
        params.currentSet = currentSet;
        params.originSet = originSet;
        requestLoad(params);
    }

    public static void start(Context context, MusicSet originSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        // The target set travels as a Parcelable extra read back in onInit.
        intent.putExtra("KEY_MUSIC_SET", originSet);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_edit_clear) {
            searchEdit.setText("");
        } else if (id == R.id.main_info_selectall) {
            // Toggles the icon and applies its new state to every song. The selection listener
            // then recomputes the icon from the adapter.
            v.setSelected(!v.isSelected());
            musicAdapter.selectAll(v.isSelected());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filtering is case-insensitive on the input side: the text is lowercased, and null or
        // empty input becomes an empty filter.
        String searchText = CommonUtils.isEmpty(s) ? "" : s.toString().toLowerCase();
        currentAdapter.setFilterText(searchText);
        ViewUtils.setHidden(searchClear, TextUtils.isEmpty(s));
        // The empty view and index bar are recomputed from the filtered item count.
        emptyViewHelper.setShowEmpty(currentAdapter.getItemCount() == 0);
        updateSelectInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Changes only the set and the data. The adapter and search text stay, so the spinner
        // works within song mode.
        currentSet = musicSets.get(position);
        updateMenuVisibility();
        refreshData();
    }

    /**
     * Load and save requests, and their results, are told apart by type in loadData and
     * onDataLoaded.
     */
    private static class LoadResult {
        List<Music> currentSongs;
        /**
         * The target set's songs are used only to preset the selection.
         */
        List<Music> originSongs;
        List<MusicSet> folderSets;
        List<MusicSet> sets;
    }

    private static class LoadParams {
        /**
         * Compared with isFolderMode when the result arrives, to drop stale loads.
         */
        boolean folderMode;
        MusicSet currentSet;
        MusicSet originSet;
    }

    private static class SaveResult {
        boolean success;
    }

    private static class SaveParams {
        List<Music> songs;
        MusicSet targetSet;
    }
}
