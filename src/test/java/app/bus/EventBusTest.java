/*
 * Checks the event bus with one subscriber. Only methods marked @EventSubscriber receive events,
 * and only of their parameter type. A post from the main thread is delivered at once. A post from
 * a worker thread waits until the main looper runs, then arrives on the main thread. After
 * unregister nothing arrives.
 */
package app.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.annotation.EventSubscriber;
import app.event.HiddenFoldersEvent;
import app.event.PlayerStateEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Subscriber {
        final List<Object> received = new ArrayList<>();
        /**
         * The thread of each delivery, at the same index as the event in received.
         */
        final List<Thread> threads = new ArrayList<>();

        @EventSubscriber
        public void onPlayerState(PlayerStateEvent event) {
            received.add(event);
            threads.add(Thread.currentThread());
        }

        /**
         * Same parameter type but no annotation, so the bus must not call it. A call would upset
         * the counts below.
         */
        public void notSubscribed(PlayerStateEvent event) {
            received.add("not subscribed");
        }
    }

    @Test
    public void postReachesSubscribedMethodsOfTheEventTypeOnTheMainThread() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.getInstance().register(subscriber);
        PlayerStateEvent first = new PlayerStateEvent(PlayerStateEvent.GROUP_CHANGED);
        EventBus.getInstance().post(first);
        // Another type reaches no method of the subscriber.
        EventBus.getInstance().post(new HiddenFoldersEvent(true));

        PlayerStateEvent second = new PlayerStateEvent(PlayerStateEvent.TEMPO_CHANGED);
        Thread worker = new Thread(() -> EventBus.getInstance().post(second));
        worker.start();
        // join ensures the worker's post has happened before the count is checked.
        worker.join();
        // Posted off the main thread: delivered once the main looper runs.
        assertEquals(1, subscriber.received.size());
        // Running the main looper delivers the worker's event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, subscriber.received.size());
        assertEquals(second, subscriber.received.get(1));
        // The worker's event runs on the main looper's thread, not on the worker.
        assertEquals(Looper.getMainLooper().getThread(), subscriber.threads.get(1));

        EventBus.getInstance().unregister(subscriber);
        EventBus.getInstance().post(first);
        // After unregister the count stays at 2.
        assertEquals(2, subscriber.received.size());
    }
}
