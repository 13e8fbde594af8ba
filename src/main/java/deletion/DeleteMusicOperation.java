/*
 * An OperationQueue step that deletes the file at a song's path and returns that path as its
 * result, or null when the delete fails.
 */
package deletion;

import android.content.Context;

import com.prisario.music.entity.Music;

import java.io.File;

import queue.OperationQueue;
import result.OperationResult;

/**
 * Deletes a song's audio file.
 */
public class DeleteMusicOperation implements OperationQueue.Operation {
    private final Music music;

    public DeleteMusicOperation(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public OperationResult run(Context context) {
        File file = new File(music.getPath());
        // File.delete also returns false when the file is already missing, so that case yields
        // null too.
        return file.delete() ? new OperationResult(music.getPath()) : null;
    }
}
