/*
 * Central playback controller: a singleton, created on first use, that owns the play queue
 * (playlist) and the PlaybackEngine. It turns commands such as next, remove or set list into queue
 * edits followed by player calls. Most edits follow one path: the playlist returns a ChangeResult,
 * the player gets the current song when that song changed, and handleResult then saves the queue
 * and updates listeners, the widget, the notification and system broadcasts. Listener loops run on
 * the main thread, and many methods re-post calls from other threads through MainHandler. Until
 * the restore started by getInstance finishes, play() is only recorded in playPending.
 */
package app.musicutil;

import app.util.AppHolder;
import app.common.CommonUtils;
import app.util.FileUtil;
import app.util.GravityUtils;
import app.util.ListUtils;
import app.util.LogUtil;
import app.util.MainHandler;
import app.util.MusicFilter;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.base.MusicViewListener;
import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import app.thread.DelayedTasks;
import app.thread.ThreadPools;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.BaseAppWidget;

import app.config.ConfigChangeManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.player.CompletionResult;
import app.player.PlaybackEngine;
import app.player.PlayerListener;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.mode.AudioMode;
import app.mode.AudioModeHelper;

import app.event.VolumeChangedEvent;

import app.player.AudioPlayer;

import app.visualizer.VisualizerManager;

public class AudioController implements PlayerListener {
    /**
     * Single shared instance, built in getInstance. It keeps the context taken from AppHolder in
     * the constructor.
     */
    @SuppressLint("StaticFieldLeak")
    private static AudioController instance;
    private final Context context;

    /**
     * Set by enableSleepTimer to stop after the current song. onCompleted then ends the timer
     * instead of advancing, and cancelPendingPlayback or cancelSleepTimer clear it and cancel the
     * timer.
     */
    private boolean sleepPending;
    private final PlayStats playStats;
    /**
     * Set when previous() moves to another song, so an error retry in onCompleted keeps stepping
     * backwards. A normal completion or any other move to a new song clears it.
     */
    private boolean previousPending;

    private final StateHelper stateHelper;
    /**
     * Posted on the main handler by postPlayRunnableDelayed and removed by pause and
     * pauseWithoutSlide, so a delayed start cannot fire after a pause.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };

    /**
     * Registered views, kept once each by addListener. The loops in this class only iterate them
     * on the main thread.
     */
    private final List<MusicViewListener> listeners = new LinkedList<>();
    /**
     * The queue with its current index and play mode. Queue edits return a ChangeResult that is
     * then passed to handleResult.
     */
    final PlaylistsFragment<Music> playlist = new PlaylistsFragment<>(new QueueStrategy());
    /**
     * Gets this controller as its PlayerListener in the constructor. Progress, play state,
     * completion and song switches therefore arrive through onProgress, onStateChanged,
     * onCompleted and onMusicSwitched.
     */
    final PlaybackEngine player = new PlaybackEngine();

    /**
     * False until RestoreTask has finished on the main thread. While it is false, play() only sets
     * playPending.
     */
    boolean playerReady;
    /**
     * A play() request made before playerReady. RestoreTask replays it, and cancelPendingPlayback
     * drops it.
     */
    boolean playPending;

    private AudioController() {
        // The listener is attached before getInstance calls restoreLastPlay, so player callbacks
        // caused by the restore reach this controller.
        player.setListener(this);
        context = AppHolder.getInstance().getContext();
        stateHelper = new StateHelper();
        playStats = new PlayStats();
    }

    private void restoreLastPlay() {
        // Used as [song id, saved position]. RestoreTask checks it for null, length and an id of
        // -1 before using it.
        int[] lastPlayData = MusicPreferences.getInstance().getMusicProgress();
        MusicSet playMusicSet = new MusicSet(-9);
        // The set is queried on the IO executor. InitTask then posts RestoreTask back to the main
        // thread, which fills the queue and sets playerReady.
        ThreadPools.getIoExecutor().execute(new InitTask(this, playMusicSet, lastPlayData));
    }

    private void sendMetaChangedBroadcast(Music music) {
        // Sent with the com.android.music action names. Any registered receiver gets the current
        // track's id, title, album, artist, duration and package.
        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void sendPlayStateBroadcast(Music music, boolean isPlaying) {
        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        // Same extras as the meta broadcast, plus the playing flag that onStateChanged passes in.
        intent.putExtra("playing", isPlaying);
        context.sendBroadcast(intent);
    }

    private void dispatchChanges() {
        // Listeners and the widget are only touched on the main thread. From any other thread the
        // whole call is posted there and runs again. Most notify methods below follow the same
        // pattern.
        if (ThreadPools.isMainThread()) {
            for (MusicViewListener listener : listeners) {
                listener.onPlaylistChanged();
            }
            updateWidget();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dispatchChanges();
                }
            });
        }
    }

    private void updateNotification(Music music) {
        MusicPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
    }

    private void loadDefaultQueueIfEmpty() {
        // Called before next, previous and play, so these act on all songs when the queue is
        // empty. Index 0 makes the first song current.
        if (playlist.size() == 0) {
            setMusicListAt(getMusicListOf(null), 0);
        }
    }

    final List<Music> getMusicListOf(MusicSet musicSet) {
        // A null set stands for MusicSetUtil.songsSet, which loadDefaultQueueIfEmpty relies on.
        if (musicSet == null) {
            musicSet = MusicSetUtil.songsSet(context);
        }
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    public static AudioController getInstance() {
        // Double-checked creation. restoreLastPlay runs once, right after the instance is built
        // and while the lock is still held.
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                    instance.restoreLastPlay();
                }
            }
        }
        return instance;
    }

    private void clearPendingPrevious() {
        if (previousPending) {
            previousPending = false;
        }
    }

    /**
     * Shared tail of the queue edits, called after the edit and the player call. Only valid
     * results that report a list or current change go further.
     */
    final void handleResult(PlaylistsFragment.ChangeResult result) {
        if (LogUtil.DEBUG) {
            Log.i("AudioController", result.toString());
        }
        if (!result.isValid()) {
            return;
        }
        if (!result.isListChanged() && !result.isCurrentChanged()) {
            return;
        }
        // The list changed
        if (result.isListChanged()) {
            // The queue is saved on every list change, before listeners refresh.
            stateHelper.saveQueue();
            notifyListenersRefresh();
            // When the current song also changed, notifyMusicChanged below updates the widget.
            // Here it is updated only for a list-only change.
            if (!result.isCurrentChanged()) {
                updateWidget();
            }
        }

        // Current-song changed
        if (result.isCurrentChanged()) {
            // getCurrentMusic never returns null. An emptied queue yields Music.empty(), and that
            // is what gets notified and broadcast.
            Music music = getCurrentMusic();
            // Only a running service is asked to refresh its notification.
            if (MusicPlayService.isRunning()) {
                updateNotification(music);
            }
            notifyMusicChanged(music);
            sendMetaChangedBroadcast(music);
        }
    }

    public void next() {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "next");
        }
        loadDefaultQueueIfEmpty();

        // A manual skip passes false, while completion and the error retry pass true. The current
        // song goes to player.play with 5 whether or not the index moved.
        PlaylistsFragment.ChangeResult result = playlist.next(false);
        if (result.isCurrentChanged()) {
            clearPendingPrevious();
            // A real move cancels a queued auto-advance or error retry (TAG_PLAY_NEXT), a deferred
            // play and any armed sleep-after-song.
            cancelPendingPlayback();
        }
        player.play(getCurrentMusic(), 5);
        // handleResult runs after the player call, and only when the song changed. An unchanged
        // result would return early anyway.
        if (result.isCurrentChanged()) handleResult(result);
    }

    public void previous() {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "previous");
        }
        loadDefaultQueueIfEmpty();

        PlaylistsFragment.ChangeResult result = playlist.previous();
        if (result.isCurrentChanged()) {
            // Marked so that if this song fails, the retry in onCompleted calls previous() again
            // instead of next(true).
            previousPending = true;
            cancelPendingPlayback();
        }
        player.play(getCurrentMusic(), 5);
        if (result.isCurrentChanged()) handleResult(result);
    }

    public void notifyMusicChanged(Music music) {
        if (ThreadPools.isMainThread()) {
            for (MusicViewListener listener : listeners) {
                listener.onCurrentMusicChanged(music);
            }
            updateWidget();
            ConfigChangeManager.getInstance().notifyMusicChanged(music);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyMusicChanged(music);
                }
            });
        }
    }

    public void notifyListenersRefresh() {
        if (ThreadPools.isMainThread()) {
            for (MusicViewListener listener : listeners) {
                listener.onReady();
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyListenersRefresh();
                }
            });
        }
    }

    public void updateWidget() {
        if (LogUtil.DEBUG) {
            Log.e("BaseAppWidget", "updateWidget");
        }
        // Posted with postReplacing under the fixed key "updateWidget" and a 50 ms delay.
        // handleResult, notifyMusicChanged, dispatchChanges and onStateChanged can each call this
        // for one change.
        DelayedTasks.postReplacing("updateWidget",
                new Runnable() {
                    @Override
                    public void run() {
                        BaseAppWidget.update(context);
                    }
                }, 50L);
    }

    public void addListener(MusicViewListener listener) {
        // The contains check keeps each listener once, so a repeated addListener does not cause
        // double callbacks.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void pause() {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "pause");
        }
        // A delayed playRunnable and the pending-play work are both dropped, so nothing starts
        // playback again right after the pause.
        MainHandler.getInstance().removeCallbacks(playRunnable);
        cancelPendingPlayback();
        player.pause();
    }

    public void pauseWithoutSlide() {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "pauseWithOutSlide");
        }
        MainHandler.getInstance().removeCallbacks(playRunnable);
        cancelPendingPlayback();
        player.pauseWithoutSlide();
    }

    public void appendMusic(Music music) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }
        ToastUtils.show(context, MusicListUtil.formatString(this.context, R.string.enqueue_msg_count, 1));
        PlaylistsFragment.ChangeResult result = playlist.append(music.copy());
        // Only a change of the current song starts playback with flag 12. Otherwise handleResult
        // alone saves the queue and refreshes listeners.
        if (result.isCurrentChanged()) {
            clearPendingPrevious();
            cancelPendingPlayback();
            player.play(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    public void appendMusics(List<Music> list) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "appendMusic2");
        }
        // Every song is copied before it is appended. The toast count is the size of the copied
        // list, which equals the input size.
        List<Music> copyList = new ArrayList<>(list.size());
        for (Music music : list) {
            copyList.add(music.copy());
        }
        ToastUtils.show(context, MusicListUtil.formatString(this.context, R.string.enqueue_msg_count, copyList.size()));
        PlaylistsFragment.ChangeResult result = playlist.appendAll(copyList);
        if (result.isCurrentChanged()) {
            clearPendingPrevious();
            cancelPendingPlayback();
            player.play(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    public void play() {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "play");
        }
        // Before RestoreTask has set playerReady, the request is kept in playPending and replayed
        // once the queue is restored.
        if (!playerReady) {
            playPending = true;
            return;
        }
        // Cancelling first also ends an armed sleep-after-song, with its toast.
        cancelPendingPlayback();
        loadDefaultQueueIfEmpty();

        // The queue can still be empty after loadDefaultQueueIfEmpty if the songs set has no
        // entries.
        if (playlist.size() == 0) {
            ToastUtils.show(context, R.string.list_is_empty);
        } else {
            Music music = getCurrentMusic();
            // A song with an empty path shows invalid_music and never reaches the player.
            if (!TextUtils.isEmpty(music.getPath())) {
                // resume() is used only for the same song while paused. A different current song,
                // or a player that is not paused, gets play(music, 1).
                if (player.isPaused() && music.equals(player.getCurrentMusic())) {
                    player.resume();
                } else {
                    player.play(music, 1);
                }
            } else {
                ToastUtils.show(context, R.string.invalid_music);
            }
        }
    }

    public void appendMusicToNext(Music music) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        ToastUtils.show(context, MusicListUtil.formatString(this.context, R.string.enqueue_msg_count, 1));
        // appendToNext places the copy after the current song. The player is only called when the
        // result reports a new current song.
        PlaylistsFragment.ChangeResult result = playlist.appendToNext(music.copy());
        if (result.isCurrentChanged()) {
            clearPendingPrevious();
            cancelPendingPlayback();
            player.play(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    public void postPlayRunnableDelayed(long delay) {
        // Removing first keeps at most one pending playRunnable, so calling again restarts the
        // delay.
        MainHandler.getInstance().removeCallbacks(playRunnable);
        MainHandler.getInstance().postDelayed(playRunnable, delay);
    }

    public void appendMusicsToNext(List<Music> list) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        List<Music> copyList = new ArrayList<>(list.size());
        for (Music music : list) {
            copyList.add(music.copy());
        }
        ToastUtils.show(context, MusicListUtil.formatString(this.context, R.string.enqueue_msg_count, copyList.size()));
        PlaylistsFragment.ChangeResult result = playlist.appendAllToNext(copyList);
        if (result.isCurrentChanged()) {
            clearPendingPrevious();
            cancelPendingPlayback();
            player.play(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    public void playOrPause() {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "playOrPause");
        }
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void cancelPendingPlayback() {
        if (playPending) {
            playPending = false;
        }
        // Drops the delayed auto-advance or error retry that onCompleted posts under this key.
        DelayedTasks.cancel("TAG_PLAY_NEXT");
        // An armed sleep-after-song is cancelled too, with a sleep_close toast. Any pause or
        // manual song change therefore turns it off.
        if (sleepPending) {
            sleepPending = false;
            SleepTimerManager.getInstance().cancelTimer();
            ToastUtils.show(context, R.string.sleep_close);
        }
    }

    public void dispatchEvent(Object event) {
        if (ThreadPools.isMainThread()) {
            for (MusicViewListener listener : listeners) {
                listener.onItemChanged(event);
            }
        } else {
            // Off the main thread the event is re-posted through dispatchEventOnMain, which calls
            // this method again on the main thread.
            MainHandler.getInstance().post(() -> dispatchEventOnMain(event));
        }
    }

    public void filterInvalidMusics(List<Music> musics) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "checkMusic");
        }
        if (ThreadPools.isMainThread()) {
            // Read before filtering, because it sets the flags if the current song is filtered
            // out: playing gives 1|4 = 5, paused gives 8|4 = 12.
            boolean wasPlaying = isPlaying();
            PlaylistsFragment.ChangeResult result = playlist.filter(musics);
            if (result.isCurrentChanged()) {
                ToastUtils.show(context, R.string.filter_playing_song_tips);
                player.play(getCurrentMusic(), (wasPlaying ? 1 : 8) | 4);
            }
            handleResult(result);
            // handleResult refreshes listeners only when the list changed, so the refresh is
            // forced here for other edits.
            if (!result.isListChanged()) notifyListenersRefresh();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    filterInvalidMusics(musics);
                }
            });
        }
    }

    public void clearMusic() {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "clearMusic");
        }
        // Pending work is cancelled before the clear, whether or not the current song changes.
        clearPendingPrevious();
        cancelPendingPlayback();
        PlaylistsFragment.ChangeResult result = playlist.clear();
        if (result.isCurrentChanged()) {
            // With no current song left, getCurrentMusic yields Music.empty(), and that is what
            // the player receives with flag 8.
            player.play(getCurrentMusic(), 8);
        }
        handleResult(result);
    }

    public void removeMusicAt(int position) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "removeMusic:position=" + position);
        }
        PlaylistsFragment.ChangeResult result = playlist.removeAt(position);
        if (result.isCurrentChanged()) {
            clearPendingPrevious();
            cancelPendingPlayback();
            // isPlaying still reports the old song's state, because the player has not been
            // switched yet. Playing gives flag 1, otherwise 8.
            player.play(getCurrentMusic(), isPlaying() ? 1 : 8);
            // Removing the last song also stops the player, after the play call above.
            if (playlist.size() == 0) {
                stop();
            }
        }
        handleResult(result);
    }

    public void cancelSleepTimer() {
        // Unlike cancelPendingPlayback, no toast is shown here.
        if (sleepPending) {
            sleepPending = false;
            SleepTimerManager.getInstance().cancelTimer();
        }
    }

    public void removeMusic(Music music) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "removeMusic:music=" + music.getPath());
        }
        // Off the main thread the call is re-posted through removeOnMain, so the lookup and the
        // removal both run on the main thread.
        if (!ThreadPools.isMainThread()) {
            MainHandler.getInstance().post(() -> removeOnMain(music));
            return;
        }
        List<Music> musics = playlist.getMusics();
        // The index from MusicListUtil.indexOf over the live queue goes straight to removeMusicAt.
        int index = MusicListUtil.indexOf(musics, music);
        removeMusicAt(index);
    }

    public boolean toggleFavorite(final Music music) {
        // A null song or an id of -1 is rejected with the list_is_empty toast, and false is
        // returned.
        if (music == null || music.getId() == -1) {
            ToastUtils.show(context, R.string.list_is_empty);
            return false;
        }
        final boolean newFavorite = !music.isFavorite();
        // The flag is flipped on the given object at once, and true is returned before the IO task
        // runs.
        music.setFavorite(newFavorite);
        ThreadPools.getIoExecutor().execute(() -> {
            if (newFavorite) {
                MusicManager.getInstance().addMusicToSet(music.getId(), 1);
            } else {
                MusicManager.getInstance().removeMusicFromSet(music.getId(), 1);
            }
            // Then the new flag is copied into matching queue entries through copyFavorite.
            // updateMusicInPlayer posts this to the main thread, and the callback refreshes
            // listeners when the list was not reported changed.
            updateMusicInPlayer(music,
                    AudioController::copyFavorite,
                    result -> refreshIfListUnchanged(result));
        });
        return true;
    }

    public void removeMusics(List<Music> list) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "removeMusic:musics=" + ListUtils.size(list));
        }
        if (ThreadPools.isMainThread()) {
            PlaylistsFragment.ChangeResult result = playlist.removeAll(list);
            if (result.isCurrentChanged()) {
                clearPendingPrevious();
                cancelPendingPlayback();
                player.play(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleResult(result);
            // handleResult refreshes only on list changes, so other outcomes get an explicit
            // refresh here.
            if (!result.isListChanged()) notifyListenersRefresh();
        } else {
            MainHandler.getInstance().post(() -> removeMusicsOnMain(list));
        }
    }

    public void setAllFavorite(boolean favorite) {
        List<Music> musics = playlist.getMusics();
        // Compared before the loop, which may also change the current song's flag. An empty queue
        // compares the flag of Music.empty().
        boolean isCurrentChanged = getCurrentMusic().isFavorite() != favorite;
        // Flags change in place on the queue's own objects. No ChangeResult is made, so
        // handleResult does not run and nothing is saved.
        for (Music music : musics) {
            if (music.isFavorite() != favorite) {
                music.setFavorite(favorite);
            }
        }
        if (isCurrentChanged) {
            notifyMusicChanged(getCurrentMusic());
        }
        notifyListenersRefresh();
    }

    public void removeListener(MusicViewListener listener) {
        listeners.remove(listener);
    }

    public void removeMusicInFolder(String folder) {
        removeMusicsInFolders(ListUtils.singletonList(folder));
    }

    public AudioMode<Music> getAudioMode() {
        return playlist.getMode();
    }

    public void removeMusicsInFolders(List<String> folders) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "removeMusicInFolders");
        }
        if (ThreadPools.isMainThread()) {
            // A song is removed when FileUtil.parentPath of its path equals one of the folder
            // strings, as tested by List.contains.
            PlaylistsFragment.ChangeResult result = playlist.removeIf((music, i) -> matchesFolder(folders, music, i));
            if (result.isCurrentChanged()) {
                clearPendingPrevious();
                cancelPendingPlayback();
                player.play(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleResult(result);
            if (!result.isListChanged()) notifyListenersRefresh();
        } else {
            MainHandler.getInstance().post(() -> removeInFoldersOnMain(folders));
        }
    }

    public Music getCurrentMusic() {
        // An empty queue yields Music.empty(), so callers can use the result without a null check.
        Music music = playlist.getCurrent();
        return music == null ? Music.empty() : music;
    }

    public List<Music> getMusicList(boolean canMutate) {
        // true returns the queue's live list. false returns an ArrayList copy that the caller may
        // change without touching the queue.
        return canMutate ? playlist.getMusics() : new ArrayList<>(playlist.getMusics());
    }

    public PlaylistsFragment<Music> getPlaylist() {
        return playlist;
    }

    /**
     * Redraws covers after artwork changed outside the queue's songs (a set's artwork).
     */
    public void refreshArtwork() {
        notifyMusicChanged(getCurrentMusic());
        notifyListenersRefresh();
    }

    public void runOnPlayerThread(Runnable runnable) {
        // Hands the task to the engine's post. restartOnPlayer uses it to run restartPlayback.
        player.post(runnable);
    }

    public int getCurrentIndex() {
        return playlist.getIndex();
    }

    public void restartOnPlayer() {
        player.post(() -> restartPlayback());
    }

    @Override
    public void onMusicSwitched(Music music) {
        // Records the switched-to song together with the engine's duration at this moment.
        playStats.recordPlay(music, player.getDuration());
    }

    public int getPosition() {
        return player.getPosition();
    }

    public void saveQueue() {
        stateHelper.saveQueue();
    }

    @Override
    public void onProgress(int position, int duration) {
        // Player progress is moved to the main thread. Listeners, play statistics, the visualizer
        // and ConfigChangeManager all see the same position.
        if (ThreadPools.isMainThread()) {
            for (MusicViewListener listener : listeners) {
                listener.onProgressChanged(position);
            }
            playStats.recordProgress(position, duration);
            VisualizerManager.getInstance().updateProgress(position);
            ConfigChangeManager.getInstance().notifyProgressChanged(position);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onProgress(position, duration);
                }
            });
        }
    }

    public List<MusicViewListener> getListeners() {
        return listeners;
    }

    public void seekTo(int position, boolean doSlide) {
        if (LogUtil.DEBUG) {
            Log.e("aldric", "seek :" + position);
        }
        player.seek(position, doSlide);
    }

    @Override
    public void onCompleted(final CompletionResult result) {
        if (LogUtil.DEBUG) {
            Log.e(getClass().getSimpleName(), "onCompleted:" + result.toString());
        }
        // An error leaves previousPending set, so the retry below keeps the direction the user
        // chose.
        if (!result.isError()) clearPendingPrevious();

        // Sleep-after-track is checked before the error branch. When it is armed, both normal and
        // failed completions only end the timer (finishAfterSong) and do not advance.
        if (sleepPending) {
            sleepPending = false;
            SleepTimerManager.getInstance().finishAfterSong();
        } else if (!result.isError()) {
            Runnable action = () -> playNextAfterCompletion();
            // A delayed completion waits 1000 ms under TAG_PLAY_NEXT. A manual change within that
            // second cancels the advance through cancelPendingPlayback.
            if (result.isDelayed()) {
                DelayedTasks.postReplacing("TAG_PLAY_NEXT", action, 1000);
            } else {
                action.run();
            }
        } else {
            final Music failed = result.getMusic();
            // Only songs with a title are toasted. Code 2 selects the format message, code 1 the
            // not-exists message, and any other code the generic one.
            if (!TextUtils.isEmpty(failed.getTitle())) {
                ToastUtils.show(this.context,
                        result.getErrorCode() == 2 ? this.context.getString(R.string.invalid_music_format, failed.getTitle()) :
                        result.getErrorCode() == 1 ? this.context.getString(R.string.invalid_music_not_exists, failed.getTitle()) :
                        this.context.getString(R.string.invalid_music, failed.getTitle()));
            }
            // The retry is posted 2000 ms later under the same key. It replaces a pending advance
            // and is also cancelled by cancelPendingPlayback.
            if (result.shouldRetry()) {
                DelayedTasks.postReplacing("TAG_PLAY_NEXT", new Runnable() {
                    @Override
                    public void run() {
                        // Error code 3 plays the current song again with flag 5 and does not move
                        // in the queue.
                        if (result.getErrorCode() == 3) {
                            player.play(getCurrentMusic(), 5);
                            return;
                        }
                        // The direction follows previousPending: after previous() it keeps going
                        // back, otherwise it advances as a completion does.
                        PlaylistsFragment.ChangeResult changeResult = previousPending ? playlist.previous() : playlist.next(true);
                        if (LogUtil.DEBUG) {
                            Log.e("AudioController", "onError:" + changeResult.toString());
                        }
                        Music music = getCurrentMusic();
                        // If the move failed or landed on the failed song again, that song is
                        // played with 12. The result is cut down to its current-changed part, so
                        // the list is not saved again.
                        if (!changeResult.isValid() || CommonUtils.isEqual(music, failed)) {
                            player.play(music, 12);
                            changeResult = PlaylistsFragment.ChangeResult.of(changeResult.isCurrentChanged(), false);
                        } else {
                            player.play(music, 5);
                        }
                        handleResult(changeResult);
                    }
                }, 2000);
            }
        }
    }

    public int getQueueSize() {
        return playlist.size();
    }

    public void seekBy(int delta, boolean doSlide) {
        // Only the lower bound is clamped. For example, position 3000 with delta -5000 gives
        // -2000, which is sent as 0. No upper bound is applied here.
        int position = player.getPosition() + delta;
        if (position < 0) position = 0;
        if (LogUtil.DEBUG) {
            Log.e("aldric", "seekBy :" + position);
        }
        player.seek(position, doSlide);
    }

    public void playMusicWithMode(Music music, int flags) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }
        // With the replay-song preference, flag 2 is swapped for flags 4 and 1, and without flag 2
        // only flag 4 is added. setMusicListInternal applies the same rule.
        if (MusicPreferences.getInstance().isReplaySong()) {
            if (GravityUtils.hasFlag(flags, 2)) {
                flags = GravityUtils.addFlag(GravityUtils.removeFlag(flags, 2), 4, 1);
            } else {
                flags = GravityUtils.addFlag(flags, 4);
            }
        }
        // Unlike the append methods, the player is given the current song with these flags even
        // when the current song did not change.
        PlaylistsFragment.ChangeResult result = playlist.insert(music.copy());
        if (result.isCurrentChanged()) {
            clearPendingPrevious();
            cancelPendingPlayback();
        }
        player.play(getCurrentMusic(), flags);
        handleResult(result);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setAudioMode(AudioMode audioMode) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "setAudioMode");
        }
        // The message is built from the old and the new mode, so it has to be shown before
        // setMode.
        ToastUtils.show(context, AudioModeHelper.getChangeMessage(playlist.getMode(), audioMode));
        playlist.setMode(audioMode);
        AudioModeHelper.saveMode(audioMode);
        // Refreshes playlist listeners and the widget on the main thread.
        dispatchChanges();
    }

    public void setFadeDuration(int fadeMs) {
        player.setFadeDuration(fadeMs);
        // Listeners receive a VolumeChangedEvent through onItemChanged after the fade duration
        // changes.
        dispatchEvent(new VolumeChangedEvent());
    }

    public void setGapless(boolean gapless) {
        player.setGapless(gapless);
    }

    public void playMusicSet(MusicSet musicSet, int index) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "setMusic3");
        }
        // index is passed on to setMusicListAt, after the set is loaded on the IO thread.
        ThreadPools.getIoExecutor().execute(() -> setMusicSetOnMain(musicSet, index));
    }

    public void playMusicListAt(MusicSet musicSet, List<Music> musics, Music targetMusic, int flags) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "setMusic5");
        }
        // Without a list, the set is loaded on BackgroundExecutor, and setMusicIn then gets the
        // loaded list off the main thread. setMusicListInternal posts that call to the main
        // thread.
        if (musics == null) {
            BackgroundExecutor.execute(() -> setMusicFromSetOnMain(musicSet, targetMusic, flags));
        } else {
            setMusicIn(musics, targetMusic, flags);
        }
    }

    public void setMusicListAt(List<Music> list, int index) {
        // Flag 2 is the default here. With the replay-song preference, setMusicListInternal
        // replaces it with flags 4 and 1.
        setMusicListAtWithMode(list, index, 2);
    }

    public void setMusicListAtWithMode(List<Music> list, int index, int flags) {
        setMusicListInternal(list, index, flags, null);
    }

    public void setMusicListInternal(List<Music> list, int index, int flags, MusicFilter<PlaylistsFragment.ChangeResult> callback) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "setMusic index :" + index);
        }
        if (!ThreadPools.isMainThread()) {
            // The flags are captured before the replay adjustment, so the adjustment is applied
            // only once, on the main thread.
            final int postedFlags = flags;
            MainHandler.getInstance().post(() -> setMusicOnMain(list, index, postedFlags, callback));
            return;
        }

        if (MusicPreferences.getInstance().isReplaySong()) {
            if (GravityUtils.hasFlag(flags, 2)) {
                flags = GravityUtils.addFlag(GravityUtils.removeFlag(flags, 2), 4, 1);
            } else {
                flags = GravityUtils.addFlag(flags, 4);
            }
        }
        // A null list keeps the queue and only moves to index through playAt. Otherwise the queue
        // is replaced and index becomes current.
        PlaylistsFragment.ChangeResult result = list == null
                ? playlist.playAt(index)
                : playlist.setList(list, index);
        // The player and pending work are only touched when the current song changed. The callback
        // still gets every result, after handleResult.
        if (result.isCurrentChanged()) {
            clearPendingPrevious();
            cancelPendingPlayback();
            player.play(getCurrentMusic(), flags);
        }
        handleResult(result);
        if (callback != null) callback.accept(result);
    }

    public void setMusicIn(List<Music> musics, Music targetMusic, int flags) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "setMusic2");
        }
        // Only a null list is posted here, because the index is then read from the live queue.
        // With a list, setMusicListInternal does the posting.
        if (!ThreadPools.isMainThread() && musics == null) {
            MainHandler.getInstance().post(() -> setMusicListOnMain(musics, targetMusic, flags));
            return;
        }
        // targetMusic is looked up in the list that will be current: the given one, or the queue
        // itself when musics is null.
        int index = musics == null
                ? MusicListUtil.indexOf(playlist.getMusics(), targetMusic)
                : MusicListUtil.indexOf(musics, targetMusic);
        setMusicListInternal(musics, index, flags, null);
    }

    private boolean refreshIfListUnchanged(PlaylistsFragment.ChangeResult result) {
        // Covers updates that handleResult does not refresh for, because the list was not reported
        // changed.
        if (!result.isListChanged()) notifyListenersRefresh();
        return true;
    }

    /**
     * Used as a MusicUpdater: only the favourite flag is copied from src to each matched queue
     * entry.
     */
    private static void copyFavorite(Music target, Music src) {
        target.setFavorite(src.isFavorite());
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void enableSleepTimer() {
        // Stays armed until the next completion, where onCompleted calls finishAfterSong instead
        // of advancing, or until cancelPendingPlayback or cancelSleepTimer.
        sleepPending = true;
    }

    @Override
    public void onStateChanged(boolean playing) {
        if (ThreadPools.isMainThread()) {
            // On the main thread, listeners, the widget, PlayStateNotifier, the play-state
            // broadcast and the notification are updated in that order. Other threads re-post the
            // call.
            for (MusicViewListener listener : listeners) {
                listener.onPlayStateChanged(playing);
            }
            updateWidget();
            PlayStateNotifier.getInstance().notifyPlaying(AudioController.getInstance().isPlaying());
            Music music = getCurrentMusic();
            sendPlayStateBroadcast(music, playing);
            updateNotification(music);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onStateChanged(playing);
                }
            });
        }
    }

    public void updatePlayerSettings(final MusicFilter<AudioPlayer> callback) {
        player.updatePlayerSettings(callback);
    }

    public void playMusicSetOrList(MusicSet set, List<Music> musics) {
        // An empty musics list means the songs are loaded from set in the background. With a null
        // set, nothing happens.
        if (ListUtils.size(musics) == 0) {
            if (set != null) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Music> fetched = getMusicListOf(set);
                        // An empty set whose id is not -1 falls back to all songs, so the shuffle
                        // still has songs to play.
                        if (ListUtils.size(fetched) == 0 && set.getId() != -1) {
                            fetched = getMusicListOf(MusicSetUtil.songsSet(context));
                        }
                        final List<Music> resolved = fetched;
                        // The shuffle itself runs on the main thread, where queue edits happen.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                shuffleAndPlay(resolved);
                            }
                        });
                    }
                });
            }
            return;
        }
        shuffleAndPlay(musics);
    }

    private void shuffleAndPlay(List<Music> shuffledList) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "shuffle");
        }
        // Captured before shuffling, so the mode is saved and dispatched only when it really
        // differs from the shuffle mode.
        AudioMode<Music> prevMode = getAudioMode();
        AudioMode<Music> shuffleMode = AudioMode.of(0, 1);
        PlaylistsFragment.ChangeResult result = playlist.shuffle(shuffledList, shuffleMode);
        if (result.isCurrentChanged()) {
            clearPendingPrevious();
            cancelPendingPlayback();
        }
        // The current song is played even without a current change. The replay-song preference
        // selects flag 5 instead of 1.
        if (MusicPreferences.getInstance().isReplaySong()) {
            player.play(getCurrentMusic(), 5);
        } else {
            player.play(getCurrentMusic(), 1);
        }
        if (!CommonUtils.isEqual(prevMode, shuffleMode)) {
            AudioModeHelper.saveMode(shuffleMode);
            dispatchChanges();
        }
        handleResult(result);
    }

    public void stop() {
        stopPlayer(false);
    }

    public void stopPlayer(boolean hide) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "stop");
        }
        // Pending plays and sleep-after-song are cancelled and the visualizer is released before
        // the engine is stopped.
        cancelPendingPlayback();
        VisualizerManager.getInstance().release();
        // The runnable given to stop sends the exit action only when MusicPlayService is running.
        player.stop(hide, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(context, "opraton_action_exit");
                }
            }
        });
    }

    public void swapMusic(int first, int second) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "swapMusic");
        }
        // A swap goes only through handleResult; the player is not called.
        PlaylistsFragment.ChangeResult result = playlist.swap(first, second);
        handleResult(result);
    }

    public void updateMusic(Music music) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "updateMusic");
        }
        // Copies every field through Music::updateFrom into the matching queue entries, not just the
        // favourite flag.
        updateMusicInPlayer(music, Music::updateFrom, null);
    }

    public void updateMusicInPlayer(Music music, PlaylistsFragment.MusicUpdater<Music> modifier, MusicFilter<PlaylistsFragment.ChangeResult> callback) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "updateMusic2");
        }
        // modifier changes the queue entries that match music, on the main thread. The callback
        // sees the result after handleResult.
        if (ThreadPools.isMainThread()) {
            PlaylistsFragment.ChangeResult result = playlist.update(music, modifier);
            handleResult(result);
            if (callback != null) callback.accept(result);
        } else {
            MainHandler.getInstance().post(() -> updateMusicOnMain(music, modifier, callback));
        }
    }

    private void removeMusicsOnMain(List list) {
        // Called from the posted lambda, so removeMusics runs again with the main-thread check
        // passing. The other OnMain helpers below work the same way.
        removeMusics(list);
    }

    private void removeInFoldersOnMain(List list) {
        removeMusicsInFolders(list);
    }

    private void dispatchEventOnMain(Object event) {
        dispatchEvent(event);
    }

    private void removeOnMain(Music music) {
        removeMusic(music);
    }

    public void updateMusicList(List<Music> list) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        // Each matching queue entry is updated from its counterpart in list through
        // Music::updateFrom.
        updateMusicListInternal(list, Music::updateFrom, null);
    }

    public void updateMusicListInternal(List<Music> list, PlaylistsFragment.MusicUpdater<Music> modifier, MusicFilter<PlaylistsFragment.ChangeResult> callback) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        if (ThreadPools.isMainThread()) {
            PlaylistsFragment.ChangeResult result = playlist.updateAll(list, modifier);
            handleResult(result);
            if (callback != null) callback.accept(result);
        } else {
            MainHandler.getInstance().post(() -> updateMusicsOnMain(list, modifier, callback));
        }
    }

    public void updateMusicWithCallback(PlaylistsFragment.MusicMatcher<Music> matcher, MusicFilter<PlaylistsFragment.ChangeResult> callback) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "updateMusic2");
        }
        if (ThreadPools.isMainThread()) {
            // Same main-thread pattern as updateMusicInPlayer, except that matcher decides the
            // edit through updateWhere.
            PlaylistsFragment.ChangeResult result = playlist.updateWhere(matcher);
            handleResult(result);
            if (callback != null) callback.accept(result);
        } else {
            MainHandler.getInstance().post(() -> updateMusicByFilterOnMain(matcher, callback));
        }
    }

    public void updateMusicArtwork(int musicId, final String artworkPath) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "updateMusicArtwork");
        }
        // The probe carries only the id and the new artwork path. copyArtworkPath transfers only
        // that path.
        Music music = new Music(musicId);
        music.setArtworkPath(artworkPath);
        // refreshAfterUpdate refreshes listeners when the list was not reported changed, so views
        // showing the new artwork redraw.
        updateMusicInPlayer(music,
                AudioController::copyArtworkPath,
                result -> refreshAfterUpdate(result));
    }

    public void updateMusicListArtwork(List<Music> list, final String artworkPath) {
        if (LogUtil.DEBUG) {
            Log.d("AudioController", "updateMusicListArtwork");
        }
        // Every matched entry gets the same artwork path. The src argument is ignored.
        updateMusicListInternal(list,
                (target, src) -> setArtworkPath(artworkPath, target, src),
                result -> refreshAfterUpdateSet(result));
    }

    private void updateMusicByFilterOnMain(PlaylistsFragment.MusicMatcher musicMatcher, MusicFilter filter) {
        updateMusicWithCallback(musicMatcher, filter);
    }

    private void updateMusicsOnMain(List list, PlaylistsFragment.MusicUpdater modifier, MusicFilter callback) {
        updateMusicListInternal(list, modifier, callback);
    }

    private void updateMusicOnMain(Music updated, PlaylistsFragment.MusicUpdater modifier, MusicFilter callback) {
        updateMusicInPlayer(updated, modifier, callback);
    }

    private static void setArtworkPath(String artworkPath, Music target, Music src) {
        target.setArtworkPath(artworkPath);
    }

    private void setMusicListOnMain(List list, Music targetMusic, int flags) {
        setMusicIn(list, targetMusic, flags);
    }

    private void setMusicOnMain(List list, int index, int flags, MusicFilter callback) {
        setMusicListInternal(list, index, flags, callback);
    }

    private void setMusicFromSetOnMain(MusicSet set, Music targetMusic, int flags) {
        setMusicIn(getMusicListOf(set), targetMusic, flags);
    }

    private void setMusicSetOnMain(MusicSet set, int index) {
        setMusicListAt(getMusicListOf(set), index);
    }

    private void restartPlayback() {
        // The current position is re-sought only while playing. A paused or stopped player is left
        // alone.
        boolean wasPlaying = isPlaying();
        if (wasPlaying) {
            player.seek(player.getPosition(), false);
        }
    }

    private static boolean matchesFolder(List<String> paths, Music music, int i) {
        // A plain List.contains test against FileUtil.parentPath of the song's path. The index
        // argument i does not take part.
        return paths.contains(FileUtil.parentPath(music.getPath()));
    }

    private static void copyArtworkPath(Music target, Music src) {
        target.setArtworkPath(src.getArtworkPath());
    }

    private boolean refreshAfterUpdate(PlaylistsFragment.ChangeResult result) {
        if (!result.isListChanged()) notifyListenersRefresh();
        return true;
    }

    /**
     * After a normal completion. When there is no valid next song, the current song is played
     * with 12 and reported as a current change.
     */
    private void playNextAfterCompletion() {
        // Passes true, as the error retry does. An invalid result means there is no next song,
        // which is handled below.
        PlaylistsFragment.ChangeResult result = playlist.next(true);
        if (result.isValid()) {
            player.play(getCurrentMusic(), 5);
        } else {
            player.play(getCurrentMusic(), 12);
            result = PlaylistsFragment.ChangeResult.of(true, false);
        }
        handleResult(result);
    }

    private boolean refreshAfterUpdateSet(PlaylistsFragment.ChangeResult result) {
        if (!result.isListChanged()) notifyListenersRefresh();
        return true;
    }
}
