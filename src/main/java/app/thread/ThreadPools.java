/*
 * Holds process-wide executors for IO, network, network images and a serial single-thread queue,
 * each created lazily once with double-checked locking on ThreadPools.class. The fields are
 * volatile so a thread that sees a non-null pool also sees it fully built. Every pool has core
 * size equal to max size and an unbounded queue, so it runs at most that many tasks at once and
 * queues the rest, and the one-minute keep-alive never retires its threads.
 */
package app.thread;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static volatile ThreadPoolExecutor networkExecutor;

    private static volatile ThreadPoolExecutor networkImageExecutor;

    private static volatile ThreadPoolExecutor ioExecutor;

    private static volatile ThreadPoolExecutor singleExecutor;

    /**
     * Returns a new pool on every call, unlike the cached getters, so the caller owns it.
     */
    public static ThreadPoolExecutor newPool(String name, int num) {
        return new ThreadPoolExecutor(num, num, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
    }

    public static Executor getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (ThreadPools.class) {
                if (ioExecutor == null) {
                    ioExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-io"));
                }
            }
        }
        return ioExecutor;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static Executor getNetworkExecutor() {
        if (networkExecutor == null) {
            synchronized (ThreadPools.class) {
                if (networkExecutor == null) {
                    networkExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-net"));
                }
            }
        }
        return networkExecutor;
    }

    public static Executor getNetworkImageExecutor() {
        if (networkImageExecutor == null) {
            synchronized (ThreadPools.class) {
                if (networkImageExecutor == null) {
                    networkImageExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-netImage"));
                }
            }
        }
        return networkImageExecutor;
    }

    public static Executor getSingleExecutor() {
        if (singleExecutor == null) {
            synchronized (ThreadPools.class) {
                if (singleExecutor == null) {
                    // With DedupQueue, a task submitted while an equal one is still waiting takes
                    // its place at the back of the queue, so it runs only once.
                    singleExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new DedupQueue<>(), new NamedThreadFactory("l-single"));
                }
            }
        }
        return singleExecutor;
    }
}
