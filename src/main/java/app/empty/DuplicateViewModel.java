/*
 * Finds tracks with identical file content by hashing every track's bytes with MD5 on an IO
 * thread, and tracks which duplicates the user has ticked. startScan cancels any running scan and
 * launches an Md5Scanner. The scanner posts one progress state per track, then a final state
 * holding only the groups that gained a second member. The selection is a single mutable
 * LinkedHashSet that is edited in place and handed back to LiveData. setSelected, toggleAutoSelect
 * and refreshDuplicates use setValue, so they must run on the main thread. refreshDuplicates
 * clears the selection and re-filters the groups against the current music list.
 */
package app.empty;

import app.util.AppHolder;
import app.util.BuildUtil;
import app.util.CancelSignal;
import app.util.HexUtil;
import app.util.IoUtils;
import app.util.LogUtil;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.thread.ThreadPools;

import com.prisario.music.entity.Music;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.data.MusicManager;
import app.model.DuplicateGroup;

public class DuplicateViewModel extends ViewModel {

    /**
     * Immutable snapshot posted to observers. Every scanning state posted here has groups null,
     * with currentMusic and progress naming the track being hashed. A finished state carries
     * groups. Its total is the track count after a scan, but 0 after refreshDuplicates.
     */
    public static final class DuplicateState {

        public final boolean scanning;

        public final Music currentMusic;

        /**
         * Zero-based index of currentMusic. For 50 tracks it runs from 0 to 49, so it never equals
         * total while scanning.
         */
        public final int progress;

        public final int total;

        public final List<DuplicateGroup> groups;

        DuplicateState(boolean scanning, Music currentMusic, int progress, int total, List<DuplicateGroup> groups) {
            this.scanning = scanning;
            this.currentMusic = currentMusic;
            this.progress = progress;
            this.total = total;
            this.groups = groups;
        }
    }

    /**
     * Starts out in a scanning state, so the UI shows progress before startScan posts anything.
     * Auto-select and the completeness check also stay disabled until a result arrives.
     */
    private final MutableLiveData<DuplicateState> state = new MutableLiveData<>(new DuplicateState(true, null, 0, 0, null));

    /**
     * The LinkedHashSet keeps the order in which tracks were ticked. The same instance is mutated
     * and set again, so observers keep receiving one object.
     */
    private final MutableLiveData<Set<Music>> selection = new MutableLiveData<>(new LinkedHashSet<>());

    /**
     * Token of the most recent scan. Cancelling it stops that scan's loop and suppresses its final
     * post.
     */
    private CancelSignal scanTask;

    /**
     * Set to true by toggleAutoSelect and recomputed on every setSelected call, so ticking every
     * non-first track by hand also turns it on.
     */
    private boolean autoSelected;

    @Override
    protected void onCleared() {
        if (scanTask != null) {
            scanTask.cancel();
        }
        super.onCleared();
    }

    public LiveData<DuplicateState> getState() {
        return state;
    }

    public LiveData<Set<Music>> getSelection() {
        return selection;
    }

    public boolean isScanning() {
        // Also false before the first startScan, when there is no token at all.
        return scanTask != null && !scanTask.isCancelled();
    }

    public boolean isSelected(Music music) {
        Set<Music> selectSet = selection.getValue();
        if (selectSet == null) {
            return false;
        }
        return selectSet.contains(music);
    }

    public boolean isAutoSelected() {
        return autoSelected;
    }

    public void refreshDuplicates() {
        Set<Music> selectSet = selection.getValue();
        if (selectSet == null) {
            selectSet = new LinkedHashSet<>();
        }
        // Cleared in place rather than replaced, so anyone still holding the set also sees it
        // empty.
        selectSet.clear();
        autoSelected = false;
        selection.setValue(selectSet);

        DuplicateState duplicateState = state.getValue();

        // Only a finished result is re-filtered. While a scan is running, the scanner's own final
        // post will supply the groups.
        if (duplicateState != null && !duplicateState.scanning) {
            List<DuplicateGroup> groups = duplicateState.groups;
            if (groups != null && !groups.isEmpty()) {
                // The filter reads the music list off the main thread and publishes its result
                // with postValue.
                ThreadPools.getIoExecutor().execute(() -> filterDuplicates(duplicateState.groups));
            }
        }
    }

    public void setSelected(Music music, boolean isSelected) {
        Set<Music> selectSet = selection.getValue();
        if (selectSet == null) {
            selectSet = new LinkedHashSet<>();
        }
        if (isSelected) {
            selectSet.add(music);
        } else {
            selectSet.remove(music);
        }
        // Recomputed against the current groups. With a single group [A,B,C], ticking B and then C
        // makes this true, and unticking C makes it false again.
        autoSelected = isSelectionComplete(selectSet);
        selection.setValue(selectSet);
    }

    public void startScan() {
        if (scanTask != null) {
            scanTask.cancel();
        }
        // postValue delivers this reset state asynchronously. The old scan's further posts are not
        // cancelled by it.
        state.postValue(new DuplicateState(true, null, 0, 0, null));
        // Each scan gets a fresh signal. An older scanner keeps its own, now cancelled, signal, so
        // it skips its final post and cannot overwrite the new scan's results.
        scanTask = new CancelSignal();
        ThreadPools.getIoExecutor().execute(new Md5Scanner(scanTask));
    }

    public void toggleAutoSelect() {
        Set<Music> selectSet = selection.getValue();
        if (selectSet == null) {
            selectSet = new LinkedHashSet<>();
        }
        // When auto-select is off, this ticks every track except index 0 in each group. When it is
        // on, everything is cleared. Turning it on does nothing while scanning or when there are
        // no groups.
        if (!isAutoSelected()) {
            DuplicateState duplicateState = state.getValue();
            if (duplicateState == null || duplicateState.scanning) {
                return;
            }
            List<DuplicateGroup> groups = duplicateState.groups;
            if (groups == null || groups.isEmpty()) {
                return;
            }
            selectSet.clear();
            for (DuplicateGroup group : duplicateState.groups) {
                int size = group.size();
                if (size > 1) {
                    // Index 0 is the copy that is kept, so the group [A,B,C] adds B and C.
                    for (int i = 1; i < size; i++) {
                        selectSet.add(group.getMusic(i));
                    }
                }
            }
            autoSelected = true;
            selection.setValue(selectSet);
        } else {
            selectSet.clear();
            autoSelected = false;
            selection.setValue(selectSet);
        }
    }

    /**
     * Returns false while scanning, when there are no groups, or when the selection is empty.
     * Selected tracks that belong to no group are not checked.
     */
    private boolean isSelectionComplete(Set<Music> selectSet) {
        DuplicateState duplicateState = state.getValue();
        if (duplicateState == null || duplicateState.scanning) {
            return false;
        }
        List<DuplicateGroup> groups = duplicateState.groups;
        if (groups == null || groups.isEmpty()) {
            return false;
        }
        if (selectSet.isEmpty()) {
            return false;
        }

        for (DuplicateGroup group : duplicateState.groups) {
            boolean isAllSelected = true;
            int size = group.size();
            if (size <= 0) {
                continue;
            }
            for (int i = 0; i < size; i++) {
                boolean isFirst = i == 0;
                // Fails when the first track is ticked or a later track is not. For [A,B,C] with
                // {B,C} ticked: at A, true == false, so it continues. At B and C, false == true,
                // so it continues. If A were ticked, true == true and the check fails.
                if (isFirst == selectSet.contains(group.getMusic(i))) {
                    isAllSelected = false;
                    break;
                }
            }
            if (!isAllSelected) {
                return false;
            }
        }
        // 所有分组都勾选了除第一个以外的歌曲
        return true;
    }

    private final class Md5Scanner implements Runnable {

        private final CancelSignal cancelSignal;

        private Md5Scanner(CancelSignal cancelSignal) {
            this.cancelSignal = cancelSignal;
        }

        @Override
        public void run() {
            // -1 is passed as given to getMusicList.
            List<Music> list = MusicManager.getInstance().getMusicList(-1);
            List<DuplicateGroup> existList = new ArrayList<>();
            int size = list.size();
            ContentResolver contentResolver = AppHolder.getInstance().getApplication().getContentResolver();
            // With an empty library the loop is skipped, and a finished state with an empty group
            // list and total 0 is posted.
            if (size > 0) {
                Map<String, DuplicateGroup> md5Map = new HashMap<>();
                int index = 0;
                Iterator<Music> iterator = list.iterator();
                // Cancellation is checked before each track, so a cancelled scan stops after the
                // file it is currently hashing.
                while (iterator.hasNext() && !cancelSignal.isCancelled()) {
                    Music music = iterator.next();
                    // Posted before hashing so the UI names the track being read. postValue
                    // delivers only the latest pending value, so observers may skip tracks when
                    // posts come fast.
                    state.postValue(new DuplicateState(true, music, index++, size, null));
                    String fileMD5 = computeMd5(contentResolver, music);
                    if (LogUtil.DEBUG) Log.e("TAG", "process " + "fileMD5:" + fileMD5);

                    // A track whose file fails to open or read gets null and is left out of every
                    // group.
                    if (fileMD5 != null) {
                        DuplicateGroup duplicateGroup = md5Map.get(fileMD5);
                        if (duplicateGroup != null) {

                            if (LogUtil.DEBUG) Log.e("TAG", "process " + ":" + duplicateGroup.getFirst().getDisplayName());
                            // A group enters existList when its second member arrives. The
                            // contains check stops it being added again on a third match.
                            if (!existList.contains(duplicateGroup)) {
                                existList.add(duplicateGroup);
                            }
                            duplicateGroup.add(music);
                        } else {
                            // The first track with a given hash starts a one-member group. That
                            // group stays out of the result unless a match follows.
                            md5Map.put(fileMD5, new DuplicateGroup(music));
                        }
                    }
                }
            }

            for (DuplicateGroup group : existList) {
                group.finish();
            }
            // A cancelled scan posts nothing here, so a newer scan's states are not overwritten.
            if (!cancelSignal.isCancelled()) {
                state.postValue(new DuplicateState(false, null, 0, size, existList));
            }
            // Marks this scan as finished so isScanning reports false.
            cancelSignal.cancel();
        }

        /**
         * Opens the track through a content URI built from its media id when storage is scoped,
         * otherwise through its file path. It reads in 8 KiB chunks, so large files are never
         * loaded whole. Any exception is logged and yields null, and the stream is closed in every
         * case.
         */
        public String computeMd5(ContentResolver contentResolver, Music music) {
            InputStream stream = null;
            try {
                if (BuildUtil.isScopedStorage()) {
                    stream = contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getMediaId()));
                } else {
                    stream = new FileInputStream(music.getPath());
                }
                byte[] b = new byte[8192];
                int length;
                MessageDigest digest = MessageDigest.getInstance("MD5");
                while ((length = stream.read(b)) != -1) {
                    digest.update(b, 0, length);
                }
                // The 16-byte MD5 digest is returned as text via HexUtil.toHex.
                return HexUtil.toHex(digest.digest());
            } catch (Exception e) {
                LogUtil.error("MD5Util", e);
            } finally {
                IoUtils.closeQuietly(stream);
            }
            return null;
        }
    }

    /**
     * Rebuilds each group from only the tracks still in the current music list, keeping their
     * order, and keeps the old group's name. Groups left with fewer than two tracks are dropped.
     * For example, [A,B,C] with B gone becomes [A,C], while [A,B] with B gone disappears.
     */
    private void filterDuplicates(List<DuplicateGroup> groups) {
        List<Music> playList = MusicManager.getInstance().getMusicList(-1);
        List<DuplicateGroup> newGroups = new ArrayList<>();
        for (DuplicateGroup group : groups) {
            List<Music> musics = new ArrayList<>();
            for (int i = 0; i < group.size(); i++) {
                Music music = group.getMusic(i);
                if (playList.contains(music)) {
                    musics.add(music);
                }
            }
            if (musics.size() > 1) {
                DuplicateGroup dg = new DuplicateGroup(musics.get(0));
                dg.setName(group.getName());
                dg.setMusics(musics);
                newGroups.add(dg);
            }
        }
        // Posted with total 0, because no per-track progress applies here.
        state.postValue(new DuplicateState(false, null, 0, 0, newGroups));
    }
}
