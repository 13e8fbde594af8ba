package task;

/**
 * What a load delivered: its state (1 = loaded) and the data.
 */
public class LoadResult<T> {

    public static final int STATE_LOADED = 1;

    private final int state;
    private final T data;

    public LoadResult(int state, T data) {
        this.state = state;
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public T getData() {
        return data;
    }
}
