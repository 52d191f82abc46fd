/*
 * Subscribes to the source only while it has active observers, and copies each source value into
 * itself.
 */
package com.dorvetec.tigomoney.viewmodel.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * A read-only view of a view model's LiveData: it mirrors the source while observed, and
 * observers cannot set its value.
 */
public final class Observable<T> extends LiveData<T> {

    private final LiveData<T> source;
    /**
     * setValue is protected and the class is final, so only this forwarder sets values. Adding it
     * again on activation redelivers the source's current value.
     */
    private final Observer<T> forward = this::setValue;

    private Observable(LiveData<T> source) {
        this.source = source;
    }

    public static <T> Observable<T> from(LiveData<T> source) {
        return new Observable<>(source);
    }

    @Override
    protected void onActive() {
        source.observeForever(forward);
    }

    @Override
    protected void onInactive() {
        source.removeObserver(forward);
    }
}
