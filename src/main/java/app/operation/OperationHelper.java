package app.operation;

import java.util.ArrayList;
import java.util.List;

import app.model.OperationTarget;
import app.thread.ThreadPools;
import app.util.MainHandler;

/**
 * Runs a file operation on its targets off the main thread, then reports on the main thread the
 * targets it succeeded for and their count (0 when none did).
 */
public class OperationHelper {

    public static <T extends OperationTarget> void execute(List<T> targets, Operation<T> operation, ResultCallback callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            List<OperationItem<? extends OperationTarget>> succeed = new ArrayList<>();
            for (T target : targets) {
                if (operation.run(target)) {
                    succeed.add(new OperationItem<>(target));
                }
            }
            MainHandler.getInstance().post(() -> callback.onResult(succeed, succeed.size()));
        });
    }

    public interface Operation<T extends OperationTarget> {
        boolean run(T target);
    }

    public abstract static class ResultCallback {
        public abstract void onResult(List<OperationItem<? extends OperationTarget>> succeed, int resultCode);
    }
}
