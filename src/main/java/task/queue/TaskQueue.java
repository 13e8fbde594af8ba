/*
 * Holds tagged Runnable tasks in a LinkedList and runs them in insertion order when runAll is
 * called. add can first drop queued tasks that share the new task's tag.
 */
package task.queue;

import app.util.ListUtils;

import java.util.LinkedList;
import java.util.List;

public class TaskQueue {

    private final List<Task> tasks;

    public TaskQueue() {
        tasks = new LinkedList<>();
    }

    /**
     * Removes every queued task whose tag equals the given one. The argument must be non-null
     * because equals is called on it, and tasks with null tags never match.
     */
    public void removeByTag(final String tag) {
        ListUtils.removeIf(tasks, new ListUtils.Matcher<Task>() {
            @Override
            public boolean matches(Task task) {
                return tag.equals(task.getTag());
            }
        });
    }

    public void add(Task task, boolean replaceExisting) {
        // A task with a null tag removes nothing and is simply appended, even when replaceExisting
        // is true.
        if (replaceExisting && task.getTag() != null) removeByTag(task.getTag());
        tasks.add(task);
    }

    public void clear() {
        tasks.clear();
    }

    // Runs and removes the queued tasks in insertion order.
    public void runAll() {
        while (!this.tasks.isEmpty()) {
            // Each task is removed before it runs, so anything it adds to the queue is run by this
            // same loop.
            tasks.remove(0).run();
        }
    }

    /**
     * The tag may be null; such tasks can't be matched by removeByTag.
     */
    public static abstract class Task implements Runnable {

        private final String tag;

        public Task(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
