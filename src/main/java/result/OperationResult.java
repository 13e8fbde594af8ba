package result;

import app.model.OperationTarget;

/**
 * What a finished file operation worked on: the file's path.
 */
public class OperationResult implements OperationTarget {
    private final String path;

    public OperationResult(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }
}
