/*
 * Pairs a value with the moment it was created. A null value counts as empty, so caching null
 * cannot be told apart from clearing the cache.
 */
package com.dorvetec.tigomoney.data.common;

/**
 * A cached value and the time it was stored. The empty value marks a cleared cache.
 */
public final class CachedValue<T> {

    public final T value;
    /**
     * When the value was stored, in epoch millis.
     */
    public final long epoch;

    public CachedValue(T value) {
        this.value = value;
        // Stamped at construction, so empty() also carries the time it was made.
        this.epoch = System.currentTimeMillis();
    }

    public static <T> CachedValue<T> empty() {
        return new CachedValue<>(null);
    }

    public boolean isEmpty() {
        return value == null;
    }

    public boolean hasValue() {
        return value != null;
    }
}
