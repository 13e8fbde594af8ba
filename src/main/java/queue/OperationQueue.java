package queue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.operation.OperationItem;
import app.thread.ThreadPools;
import app.util.MainHandler;
import callback.OperationCallback;
import result.OperationResult;

/**
 * Runs file operations one after another off the main thread. The callback hears each one as it
 * ends; the listener then gets, on the main thread, the items that succeeded and their count.
 */
public class OperationQueue {

    public interface Operation {
        /**
         * Does the work; null when it failed.
         */
        OperationResult run(Context context);
    }

    public interface OperationListener {
        void onResult(List<OperationItem<? extends OperationResult>> results, int operateCount);
    }

    public static void execute(Context context, List<? extends Operation> operations, OperationCallback callback, OperationListener listener) {
        ThreadPools.getIoExecutor().execute(() -> {
            List<OperationItem<? extends OperationResult>> results = new ArrayList<>();
            for (Operation operation : operations) {
                OperationResult result = operation.run(context);
                OperationItem<OperationResult> item = new OperationItem<>(result, operation);
                if (callback != null) {
                    callback.onOperationEnd(context, item, result != null);
                }
                if (result != null) {
                    results.add(item);
                }
            }
            if (listener != null) {
                MainHandler.getInstance().post(() -> listener.onResult(results, results.size()));
            }
        });
    }
}
