/*
 * A single process-wide bus keeps its subscribers in a list guarded by the instance's own lock.
 * Registration and removal may come from any thread, and delivery always runs on the main thread.
 * The list is copied before each round so that subscribers can register or unregister others while
 * events are being handled.
 */
package app.bus;

import android.os.Handler;
import android.os.Looper;

import app.annotation.EventSubscriber;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus. register(subscriber) takes its @EventSubscriber methods; post(event) calls
 * each of them whose argument type accepts the event, on the main thread (at once when posted
 * there, else through the main looper).
 */
public class EventBus {

    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final EventBus instance = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    /**
     * Bound to the main looper, so events posted from other threads run on the main thread in the
     * order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void register(Object subscriber) {
        // contains compares with equals, so registering twice still delivers each event once.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            handler.post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            // The snapshot is taken under the lock, but the calls below run outside it; a
            // subscriber registered during this round does not receive the current event.
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            // A subscriber unregistered by an earlier one in this round gets nothing more.
            synchronized (this) {
                if (!subscribers.contains(subscriber)) continue;
            }
            // getMethods lists public methods only, inherited ones included; a method whose
            // parameter is a supertype, such as Object, receives every event.
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventSubscriber.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // The subscriber's own exception is rethrown unwrapped, which ends the
                        // round and skips the remaining subscribers; for a post made on the main
                        // thread, it reaches the caller of post.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                        if (cause instanceof Error) throw (Error) cause;
                        throw new IllegalStateException(cause);
                    }
                }
            }
        }
    }
}
