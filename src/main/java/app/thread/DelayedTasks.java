/*
 * Runs Runnables on the main thread through one Handler bound to the main Looper and names each
 * task by a string key. KeyRegistry maps each key to a stable int id that serves as the Message
 * what, so tasks can be cancelled or replaced by key. postReplacing drops pending tasks with that
 * key before posting, postTask adds beside them, and running or cancelling a task removes its key
 * from the registry.
 */
package app.thread;

import app.util.ListUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

public class DelayedTasks extends Handler {

  private DelayedTasks() {
    super(Looper.getMainLooper());
  }

  /**
   * Read and incremented only when a TaskKey is built inside the synchronized block of idFor.
   */
  private static int idCounter = 0;
  private static final KeyRegistry keyRegistry = new KeyRegistry();
  private static final DelayedTasks instance = new DelayedTasks();

  /** 取消指定 key 的任务。 */
  public static void cancel(String key) {
    int id = keyRegistry.idFor(key);
    keyRegistry.removeById(id);
    instance.removeMessages(id);
  }

  /** 相同 key 的任务会被覆盖，仅保留最后一个。 */
  public static void postReplacing(String key, Runnable task, long delayMillis) {
    // Example: postReplacing("a", r1, 100) followed by postReplacing("a", r2, 50) leaves only r2
    // to run.
    int id = keyRegistry.idFor(key);
    instance.removeMessages(id);
    instance.sendMessageDelayed(instance.obtainMessage(id, task), delayMillis);
  }

  public static void postTask(String key, Runnable task, long delayMillis) {
    int id = keyRegistry.idFor(key);
    instance.sendMessageDelayed(instance.obtainMessage(id, task), delayMillis);
  }

  @Override
  public void handleMessage(Message msg) {
    Object data = msg.obj;
    if (data instanceof Runnable) {
      ((Runnable) data).run();
    }
    keyRegistry.removeById(msg.what);
  }

  private static class KeyRegistry {
    private final List<TaskKey> keys = new LinkedList<>();

    public int idFor(String key) {
      // A null key gets -2 with no registry entry, so all tasks with a null key share one id.
      if (key == null) return -2;
      synchronized (keys) {
        TaskKey matched = ListUtils.find(keys, new ListUtils.Matcher<TaskKey>() {
           @Override
           public boolean matches(TaskKey item) {
              return key.equals(item.getKey());
           }
        });
        if (matched == null) {
            matched = new TaskKey(key);
            keys.add(matched);
        }
        return matched.getId();
      }
    }

    public void removeById(int id) {
      synchronized (keys) {
         ListUtils.removeIf(keys, new ListUtils.Matcher<TaskKey>() {
            @Override
            public boolean matches(TaskKey item) {
                return item.getId() == id;
            }
         });
      }
    }
  }

  private static class TaskKey {
    private final String key;
    private final int id;

    public TaskKey(String key) {
      this.key = key;
      this.id = idCounter++;
    }

    public int getId() { return id; }

    public String getKey() { return key; }
  }
}
