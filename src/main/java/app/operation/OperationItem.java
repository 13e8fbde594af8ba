package app.operation;

import app.model.OperationTarget;

/**
 * One target of a file operation, with the operation that worked on it when an OperationQueue ran
 * it.
 */
public class OperationItem<T extends OperationTarget> {

    private final T target;
    private final Object operation;

    public OperationItem(T target) {
        this(target, null);
    }

    public OperationItem(T target, Object operation) {
        this.target = target;
        this.operation = operation;
    }

    public T getTarget() {
        return target;
    }

    public Object getOperation() {
        return operation;
    }
}
