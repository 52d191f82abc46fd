/*
 * Wraps one value with a handled flag, so that several observers of the same LiveData act on it
 * only once.
 */
package com.dorvetec.tigomoney.viewmodel.resource;

/**
 * A LiveData value meant to be acted on once, e.g. a navigation request or an error to show.
 */
public class ApprovalEvent<T> {

    private final T content;
    private boolean handled;

    public ApprovalEvent(T content) {
        this.content = content;
    }

    /**
     * The content the first time; null afterwards.
     */
    public synchronized T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }

    /**
     * Reads the content without marking it handled, even after it has been consumed.
     */
    public T peekContent() {
        return content;
    }
}
