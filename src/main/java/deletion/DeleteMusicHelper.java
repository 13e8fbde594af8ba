/*
 * Wraps each song in a DeleteMusicOperation, keeping list order, and hands the batch to
 * OperationQueue with the application context.
 */
package deletion;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHolder;
import callback.OperationCallback;
import queue.OperationQueue;

/**
 * Deletes the audio files of songs, one after another in the background.
 */
public class DeleteMusicHelper {

    public static void execute(List<Music> musics, OperationCallback callback, OperationQueue.OperationListener listener) {
        List<DeleteMusicOperation> operations = new ArrayList<>();
        for (Music music : musics) {
            operations.add(new DeleteMusicOperation(music));
        }
        // The callback and listener pass through unchanged, and an empty list still goes to the
        // queue.
        OperationQueue.execute(AppHolder.getInstance().getApplication(), operations, callback, listener);
    }
}
