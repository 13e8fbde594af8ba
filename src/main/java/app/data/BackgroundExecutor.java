package app.data;

import app.thread.ThreadPools;

import java.util.concurrent.Executor;

/**
 * One background thread for library work, so reads and writes of the library run in the order
 * they were given.
 */
public class BackgroundExecutor {

    private static final Executor executor = ThreadPools.newPool("l-data", 1);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
