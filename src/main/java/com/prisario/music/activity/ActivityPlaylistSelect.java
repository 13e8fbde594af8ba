/*
 * Lets the user pick playlists to receive a list of songs handed over through ArgumentCache by
 * launch. initView reads the songs, then refreshSets runs loadData, which marks each playlist
 * already holding every song as disabled, and onDataLoaded gives the sets to the adapter. The add
 * button writes the songs into the chosen sets on a background thread, then sets RESULT_OK and
 * closes on the UI thread. Songs and chosen sets are saved to ArgumentCache so a rebuilt screen
 * keeps both.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ArgumentCache;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.MainHandler;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import adapter.PlaylistSelectAdapter;
import app.common.ToolbarUtils;
import app.musicutil.AudioController;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.theme.ColorTheme;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistSelectAdapter.Callback {
    /**
     * Songs to be added, filled from ArgumentCache in initView and passed to each load.
     */
    private final List<Music> musics = new ArrayList<>();
    private PlaylistSelectAdapter adapter;
    private View addButton;

    /**
     * 将选中的音乐添加到所选的播放列表中
     */
    private void addMusicsToSelectedSets() {
        List<Music> musicList = musics;
        if (musicList != null && !musicList.isEmpty()) {
            // Copies the adapter's selection into a new list for the background thread.
            final List<MusicSet> sets = new ArrayList(adapter.getSelectedSets());
            if (sets.isEmpty()) {
                ToastUtils.show(this, R.string.select_playlist_empty);
                return;
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // 将音乐添加到各个播放列表中
                    boolean added = MusicManager.getInstance().addMusicsToSets(musics, sets);
                    // Looks for a set with id 1 among the targets by list equality with new
                    // MusicSet(1); when found, each song gets setFavorite(true) and the
                    // controller's list is updated.
                    boolean contains = sets.contains(new MusicSet(1));
                    if (contains) {
                        for (Music m : musics) {
                            // 添加到 ID 为 1 的列表时同步更新音乐的状态
                            m.setFavorite(true);
                        }
                        AudioController.getInstance().updateMusicList(musics);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // RESULT_OK is what ActivityPlaylistEdit.onActivityResult waits for
                            // under request code 1.
                            setResult(RESULT_OK, new Intent());
                            finish();
                            AudioController.getInstance().notifyListenersRefresh();
                            ToastUtils.show(ActivityPlaylistSelect.this, (added ? R.string.succeed : R.string.list_contains_music));
                        }
                    });
                }
            });

        } else {
            // With no songs nothing is added and the screen stays open.
            ToastUtils.show(this, R.string.select_musics_empty);
        }
    }

    /**
     * 打开播放列表选择页面
     */
    private static void startSelect(Activity activity, ArrayList<Music> musics) {
        // Request code 0 starts the screen without waiting for a result.
        launch(activity, musics, 0);
    }

    private static void loadSetAndStart(MusicSet set, Activity activity) {
        ArrayList list = MusicManager.getInstance().getMusicList(set);
        // getMusicList runs on the calling background thread; only the launch is posted to the
        // main thread.
        MainHandler.getInstance().post(() -> startSelect(activity, list));
    }

    /**
     * 为单首音乐打开播放列表选择页面
     */
    public static void start(Activity activity, Music music) {
        ArrayList<Music> arraylist = new ArrayList(1);
        arraylist.add(music);
        launch(activity, arraylist, 0);
    }

    /**
     * 为音乐集合中的全部音乐打开播放列表选择页面
     */
    public static void startForSet(Activity activity, MusicSet set) {
        // The set's songs are read off the main thread before the screen opens.
        BackgroundExecutor.execute(() -> loadSetAndStart(set, activity));
    }

    /**
     * 跳转到播放列表选择页面
     *
     * @param requestCode 为 0 时不等待返回结果
     */
    public static void launch(Activity activity, List<Music> musics, int requestCode) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        ArgumentCache.put("key_select_music", musics);
        // ActivityPlaylistEdit passes 1, so it gets onActivityResult; start and startSelect pass 0
        // and use a plain startActivity.
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 重新加载播放列表
     */
    @Override
    public void refreshSets() {
        // A copy of musics is the load param, so loadData works on its own list.
        requestLoad(new ArrayList(musics));
    }

    @Override
    public void refreshData() {
        refreshSets();
    }

    /**
     * 切换指定播放列表的选中状态
     */
    public void toggleSet(MusicSet musicSet) {
        PlaylistSelectAdapter playlistSelectAdapter = adapter;
        // Does nothing while the adapter is not yet created.
        if (playlistSelectAdapter != null) {
            playlistSelectAdapter.toggleSet(musicSet);
        }
    }

    /**
     * 界面初始化
     * 设置列表和按钮，处理用户交互
     */
    @Override
    protected void initView(View view, Bundle bundle) {
        // 读取要添加的音乐
        List<Music> musicList = (List<Music>) ArgumentCache.get("key_select_music", true);
        // A missing key leaves musics as it was.
        if (musicList != null) {
            musics.clear();
            musics.addAll(musicList);
        }
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        // 设置标题
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        // 返回按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ToolbarUtils.enableMultiLineTitle(toolbar);
        // 播放列表
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new PlaylistSelectAdapter(getLayoutInflater());
        adapter.setCallback(this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // 添加按钮监听
        addButton = view.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 添加音乐到播放列表中
                addMusicsToSelectedSets();
            }
        });
        Object select =  ArgumentCache.get("key_select_set", true);
        // The saved selection is applied only when bundle is non-null, i.e. on a rebuild; a fresh
        // launch starts with nothing selected, though the key is read either way.
        if (select != null && bundle != null) {
            adapter.setSelectedSets((Set) select);
        }
        // Runs last, once the adapter exists, since onDataLoaded fills it.
        refreshSets();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_add;
    }

    /**
     * 控制添加按钮显示隐藏
     */
    @Override
    public void updateAddButton(int visibility) {
        // Any value other than VISIBLE, such as INVISIBLE or GONE, hides the button.
        ViewUtils.setVisible(addButton, visibility == View.VISIBLE);
    }

    /**
     * 根据主题颜色对视图应用颜色和样式
     */
    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object flag, View view) {
        if ("buttonConfirm".equals(flag)) {
            // The confirm button gets a rounded selector with a 4dp radius, the theme color and a
            // fixed stroke color.
            int cornerRadius = DensityUtil.dp2px(view.getContext(), 4.0F);
            int strokeColor = 872415231;
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(colorTheme.getThemeColor(), strokeColor, cornerRadius));
            return true;
        }
        return super.applyThemeToView(colorTheme, flag, view);
    }

    /**
     * 加载播放列表
     *
     * @param data 要添加的音乐列表
     * @return 播放列表列表
     */
    @Override
    protected Object loadData(Object data) {
        List<Music> selectedSongs = (List<Music>) data;
        List<MusicSet> sets = MusicManager.getInstance().getPlaylists(true);
        for (MusicSet set : sets) {
            List<Music> setSongs = MusicManager.getInstance().getMusicList(set);
            // 如果播放列表已包含全部所选音乐，标记为 disabled
            if (setSongs.containsAll(selectedSongs)) {
                set.setStatus("disabled");
            }
        }
        return sets;
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
        // Status bar icons follow whether the theme is light.
        StatusBarUtils.setStatusBarLight(this, theme.isLightTheme());
    }

    @Override
    protected void onDataLoaded(Object param1, Object param2) {
        if (adapter != null) {
            adapter.setData((List) param2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ArgumentCache.put("key_select_music", musics);
        // The selection is read back in initView under key_select_set.
        ArgumentCache.put("key_select_set", adapter.getSelectedSets());
    }
}
