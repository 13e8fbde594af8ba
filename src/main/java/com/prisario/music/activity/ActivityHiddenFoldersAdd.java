/*
 * Lets the user pick folders or songs to hide. The adapter has two modes, where 0 loads folders
 * and any other mode loads songs. refreshData turns the mode into a load tag, loadData picks the
 * MusicManager query for that tag, and onDataLoaded pushes the result into the adapter and updates
 * the empty placeholder. Typing in the search box filters the adapter by a lowercased keyword.
 * Confirming copies the selection, hides it on a background thread through MusicManager, removes
 * it from AudioController, and then finishes the screen on the UI thread.
 */
package com.prisario.music.activity;

import app.util.ClickGuard;
import app.util.ColorUtil;
import app.common.CommonUtils;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.EditTextUtils;
import app.util.KeyboardUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.adapter.HiddenItemAdapter;
import app.adapter.SelectableAdapter;
import app.decoration.ItemSpaceDecoration;
import app.empty.RecyclerEmptyModel;
import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.musicutil.AudioController;
import app.theme.ColorTheme;
import app.skin.SkinColorHelper;
import app.constant.ThemeManager;
import music.list.MusicItem;
import music.list.MusicListItem;
import music.list.MusicSetItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityHiddenFoldersAdd extends BaseActivity implements TextWatcher {
    private MusicRecyclerView recyclerView;
    private ImageView clearButton;
    private EditText searchEdit;
    private MenuItem switchItem;
    private TextView confirmButton;
    private SelectableAdapter adapter;
    private RecyclerEmptyModel emptyViewHelper;

    /**
     * Called after each load and each keyword change, since either can leave the adapter empty;
     * the placeholder image and text depend on the mode.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            if (adapter.getMode() == 0) {
                emptyViewHelper.setEmptyImage(R.drawable.folder_empty_image);
                emptyViewHelper.setEmptyText(getString(R.string.folder_is_empty));
            } else {
                emptyViewHelper.setEmptyImage(R.drawable.music_empty_image);
                emptyViewHelper.setEmptyText(getString(R.string.music_empty));
            }
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
    }

    private void confirmSelection() {
        // The selection is copied into a new list, so the background work keeps a fixed snapshot
        // even if the adapter's selection changes.
        List<MusicListItem> list = new ArrayList<>(adapter.getSelectedItems());
        if (list.isEmpty()) {
            ToastUtils.show(this, R.string.nothing_selected);
            return;
        }
        // The hiding work runs off the UI thread, and addHiddenItems posts finish back to it.
        BackgroundExecutor.execute(() -> addHiddenItems(list));
    }

    private void switchMode() {
        KeyboardUtils.hideKeyboard(searchEdit, this);
        if (adapter.getMode() == 0) {
            String keyword = EditTextUtils.getText(searchEdit, true);
            // An empty search becomes ""; anything else is lowercased, so "Rock" becomes "rock".
            keyword = CommonUtils.isEmpty(keyword) ? "" : keyword.toLowerCase();
            // Leaving mode 0 keeps the typed keyword and shows the search box; returning to mode 0
            // clears the keyword and hides the box.
            adapter.setMode(1, keyword);
            ((View) searchEdit.getParent()).setVisibility(View.VISIBLE);
            switchItem.setIcon(R.drawable.vector_menu_switch_folder);
            emptyViewHelper.setEmptyImage(R.drawable.folder_empty_image);
            emptyViewHelper.setEmptyText(getString(R.string.no_hidden_folders));
        } else {
            adapter.setMode(0, "");
            ((View) searchEdit.getParent()).setVisibility(View.GONE);
            switchItem.setIcon(R.drawable.vector_menu_switch_music);
            emptyViewHelper.setEmptyImage(R.drawable.music_empty_image);
            emptyViewHelper.setEmptyText(getString(R.string.music_empty));
        }
        // After the switch, the theme is reapplied to the whole root and the list is reloaded for
        // the new mode.
        ThemeManager.getInstance().applyTheme(rootView, this);
        refreshData();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private boolean onMenuSwitch(MenuItem item) {
        if (R.id.menu_switch == item.getItemId()) {
            switchMode();
            return true;
        }
        // Other items return false so they are not consumed here.
        return false;
    }

    private void onConfirmClick(View v) {
        // confirmSelection runs only when ClickGuard.canClick allows it.
        if (ClickGuard.canClick()) {
            confirmSelection();
        }
    }

    private void updateConfirmVisibility(int selectedCount) {
        // The confirm button stays hidden while nothing is selected.
        ViewUtils.setHidden(confirmButton, selectedCount == 0);
    }

    private void clearSearch(View v) {
        searchEdit.setText("");
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    @Override
    public void refreshData() {
        // The tag passed to requestLoad comes back as object in loadData and onDataLoaded, which
        // branch on it.
        requestLoad(adapter.getMode() == 0 ? "LOAD_FOLDER" : "LOAD_MUSIC");
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        switchItem = toolbar.getMenu().findItem(R.id.menu_switch);
        toolbar.setOnMenuItemClickListener(this::onMenuSwitch);
        confirmButton = view.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this::onConfirmClick);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new HiddenItemAdapter(this);
        adapter.setOnSelectionChangedListener((selectedCount) -> updateConfirmVisibility(selectedCount));
        recyclerView.setAdapter(adapter);
        // Adds 96dp of space below the list items.
        recyclerView.addItemDecoration(new ItemSpaceDecoration().setBottomSpace(DensityUtil.dp2px(this, 96)));
        emptyViewHelper = new RecyclerEmptyModel(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyViewHelper.setShowButton(false);
        emptyViewHelper.setEmptyImage(R.drawable.folder_empty_image);
        emptyViewHelper.setEmptyText(getString(R.string.no_hidden_folders));
        clearButton = findViewById(R.id.search_edit_clear);
        clearButton.setOnClickListener(this::clearSearch);
        searchEdit = view.findViewById(R.id.search_edit_text);
        // Caps the search text at 120 characters.
        EditTextUtils.setMaxLength(searchEdit, 120);
        // The activity itself is the watcher; only afterTextChanged does any work.
        searchEdit.addTextChangedListener(this);
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = CommonUtils.isEmpty(s) ? "" : s.toString().toLowerCase();
        // Filtering only changes the adapter's keyword, with no reload; the clear button hides
        // whenever the field is empty.
        adapter.setKeyword(keyword);
        ViewUtils.setHidden(clearButton, TextUtils.isEmpty(s));
        updateEmptyState();
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int from;
            int to;
            // When the tint equals the theme color, the select-all icon moves from secondary to
            // primary text color; otherwise it moves from the light or dark secondary color to the
            // theme color.
            if (theme.getTintColor() == theme.getThemeColor()) {
                from = theme.getSecondaryTextColor();
                to = theme.getTextColor();
            } else {
                from = SkinColorHelper.getSecondaryTextColor(theme.isLightTheme());
                to = theme.getThemeColor();
            }
            ColorStateList tint = ColorUtil.createSelectedStateList(from, to);
            ImageViewCompat.setImageTintList((ImageView) view, tint);
            return true;
        } else if ("editTextBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRoundDrawable(
                    DensityUtil.dp2px(view.getContext(), 8),
                    theme.isLightTheme() ? 0x14000000 : 0x14FFFFFF));
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                ((TextView) view).setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            // The tag counts as handled even when the view is neither a TextView nor an ImageView.
            return true;
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, SkinColorHelper.createSelectBoxTint(theme));
            }
            return true;
        } else if ("buttonConfirm".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 4);
            // A 4dp round selector in the theme color, with translucent white as its second color.
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x33FFFFFF, radius));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected Object loadData(Object object) {
        if ("LOAD_FOLDER".equals(object)) {
            return MusicManager.getInstance().getMusicSets(-6);
        } else if ("LOAD_MUSIC".equals(object)) {
            return MusicManager.getInstance().getMusicList(-1);
        }
        // Tags other than the two load tags fall back to the base class.
        return super.loadData(object);
    }

    @Override
    protected void onDataLoaded(Object object, Object data) {
        if ("LOAD_FOLDER".equals(object)) {
            adapter.setFolders((List) data);
        } else if ("LOAD_MUSIC".equals(object)) {
            adapter.setMusics((List) data);
        }
        // Runs for every load, so the placeholder matches whichever list was just set.
        updateEmptyState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Hides the keyboard whenever the window loses focus, such as when a dialog or another
            // screen comes up.
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
    }

    /**
     * Runs on the background thread started by confirmSelection. Each MusicItem counts as a song,
     * and any other item is cast to MusicSetItem and counts as a folder.
     */
    private void addHiddenItems(List<MusicListItem> items) {
        List<MusicSet> musicSets = new ArrayList<>();
        List<Music> musics = new ArrayList<>();
        for (MusicListItem item : items) {
            if (item instanceof MusicItem) {
                musics.add(((MusicItem) item).getMusic());
            } else {
                musicSets.add(((MusicSetItem) item).getMusicSet());
            }
        }
        if (!musicSets.isEmpty()) {
            MusicManager.getInstance().setMusicSetsHidden(musicSets, true);
            // The folder paths are collected so AudioController can remove every song under those
            // folders.
            ArrayList<String> folders = new ArrayList<>(musicSets.size());
            for (MusicSet set : musicSets) {
                folders.add(set.getPath());
            }
            AudioController.getInstance().removeMusicsInFolders(folders);
        }
        if (!musics.isEmpty()) {
            MusicManager.getInstance().setMusicsHidden(musics, true);
            AudioController.getInstance().removeMusics(musics);
        }
        // finish is posted to the UI thread because this method runs on a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
