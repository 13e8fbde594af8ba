package callback;

import android.content.Context;

import app.operation.OperationItem;
import result.OperationResult;

/**
 * Told about each operation of an OperationQueue when it ends, on the queue's worker thread.
 */
public abstract class OperationCallback {

    public void onOperationEnd(Context context, OperationItem<? extends OperationResult> operationItem, boolean success) {
    }
}
