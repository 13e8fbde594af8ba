package com.prisario.music.activity;

import app.util.ToastUtils;

import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;

import java.util.List;

import app.musicutil.MusicListUtil;

/**
 * 异步加载音乐的任务类
 * 使用包私有访问修饰符来限制访问
 */
class LoadMusicsTask implements Runnable {

    /**
     * The selected sets. run passes them to MusicListUtil.collectMusics to get the songs.
     */
    final boolean add;
    final List sets;
    final View view;
    final ActivityPlaylistEdit activity;

    /**
     * 构造函数，初始化任务所需参数
     *
     * @param activity  所属页面
     * @param sets 要加载音乐的播放列表
     * @param add       是否用于添加到播放列表
     * @param view      触发事件的视图
     */
    LoadMusicsTask(ActivityPlaylistEdit activity, List sets, boolean add, View view) {
        this.activity = activity;
        this.sets = sets;
        this.add = add;
        this.view = view;
    }

    /**
     * This runs on an IO thread. The clicked view's ID is read later, on the UI thread, to choose
     * the action.
     */
    @Override
    public void run() {
        // 获取所选播放列表中的音乐
        List<Music> list = MusicListUtil.collectMusics(this.sets, this.add);

        // 如果列表为空，显示提示信息并终止任务
        if (list.isEmpty()) {
            ToastUtils.show(this.activity, R.string.select_musics_empty);
            return;
        }

        // 在 UI 线程中处理加载结果
        this.activity.runOnUiThread(new MusicsLoadedCallback(this, list));
    }
}
