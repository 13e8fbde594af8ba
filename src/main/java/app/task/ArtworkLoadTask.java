package app.task;

import com.prisario.music.model.image.artwork.ArtworkRequest;

/**
 * The artwork chosen for a request that is not stored at once: sent to the screens through
 * AudioController.dispatchEvent for the tag editor that asked. A null path resets the artwork.
 */
public class ArtworkLoadTask {
    private final ArtworkRequest request;
    private final String path;

    public ArtworkLoadTask(ArtworkRequest request, String path) {
        this.request = request;
        this.path = path;
    }

    public ArtworkRequest getRequest() {
        return request;
    }

    public String getPath() {
        return path;
    }
}
