/*
 * Thread factory that names threads prefix-0, prefix-1 and so on; newThread is synchronized so
 * concurrent calls never reuse a number.
 */
package app.thread;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    private String prefix;
    private int count;

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public synchronized Thread newThread(Runnable r) {
        return new Thread(r, prefix + "-" + count++);
    }
}
