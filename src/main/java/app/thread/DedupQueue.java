/*
 * A LinkedBlockingQueue where each insert first removes an equal element already queued, so a
 * re-added element moves to the tail and appears only once. Matching uses equals, so for classes
 * that keep Object's equals only the same instance is removed.
 */
package app.thread;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DedupQueue<E> extends LinkedBlockingQueue<E> {

    @Override
    public boolean add(E e) {
        remove(e);
        return super.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        removeAll(c);
        return super.addAll(c);
    }

    @Override
    public boolean offer(E e) {
        remove(e);
        return super.offer(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        remove(e);
        return super.offer(e, timeout, unit);
    }

    @Override
    public void put(E e) throws InterruptedException {
        remove(e);
        super.put(e);
    }
}
