/*
 * Writes business events to Timber once start has run; init should come first so that start can
 * log the package name.
 */
package com.dorvetec.tigomoney.helpers;

import android.content.Context;

import timber.log.Timber;

/**
 * Business-event log (orders completed or failed), written through Timber.
 */
public final class Logger {

    private static Context appContext;
    private static volatile boolean started;

    private Logger() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void start() {
        started = true;
        Timber.tag("Logger").i("started for %s", appContext == null ? null : appContext.getPackageName());
    }

    public static void logEvent(String event) {
        // Events logged before start are dropped, not queued.
        if (started) {
            Timber.tag("Logger").i(event);
        }
    }
}
