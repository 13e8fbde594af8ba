package com.prisario.music.activity;

import java.util.List;

/**
 * 音乐加载完成后的回调类
 * 用于在 UI 线程中处理加载的音乐
 */
class MusicsLoadedCallback implements Runnable {

    final List musics;
    final LoadMusicsTask task;

    /**
     * 构造函数，初始化回调所需参数
     *
     * @param task   触发本回调的任务
     * @param musics 已加载的音乐列表
     */
    MusicsLoadedCallback(LoadMusicsTask task, List musics) {
        this.task = task;
        this.musics = musics;
    }

    /**
     * The clicked button's ID picks the branch in onMusicAction: play, enqueue or add.
     */
    @Override
    public void run() {
        // 在 UI 线程中处理已加载的音乐
        this.task.activity.onMusicAction(this.task.view.getId(), this.musics);
    }
}
