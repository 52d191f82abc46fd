/*
 * Records, once per process, that app-link handling has been prepared.
 */
package com.dorvetec.tigomoney.helpers;

/**
 * Tracks whether the app-link handling was prepared in this process: startHome prepares it, and a
 * returning user with a stored PIN goes straight home only once it is ready.
 */
public final class AppLinks {

    /**
     * Volatile so that a flag set on one thread is seen by others; nothing resets it before the
     * process ends.
     */
    private static volatile boolean ready;

    private AppLinks() {
    }

    public static void prepare() {
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }
}
