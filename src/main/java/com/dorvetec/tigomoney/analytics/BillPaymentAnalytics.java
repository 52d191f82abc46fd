/*
 * Implements EventTracker by logging each event's name and properties at info level under the
 * Analytics tag, with the map printed through its toString.
 */
package com.dorvetec.tigomoney.analytics;

import android.content.Context;

import java.util.Map;

import timber.log.Timber;

/**
 * The app's event tracker: events are written to the log through Timber.
 */
public class BillPaymentAnalytics implements EventTracker {

    public BillPaymentAnalytics(Context context) {
    }

    @Override
    public void record(String name, Map<String, Object> properties) {
        Timber.tag("Analytics").i("%s %s", name, properties);
    }
}
