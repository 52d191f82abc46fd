/*
 * Keeps one EventTracker for the process behind the class lock. setTracker may install or replace
 * it, and every read goes through initialize, so a default tracker is built on first demand.
 */
package com.dorvetec.tigomoney.helpers;

import com.dorvetec.tigomoney.App;
import com.dorvetec.tigomoney.analytics.BillPaymentAnalytics;
import com.dorvetec.tigomoney.analytics.EventTracker;

/**
 * Holds the app's event tracker; App sets it at start.
 */
public final class TrackerProvider {

    private static EventTracker tracker;

    private TrackerProvider() {
    }

    public static synchronized void setTracker(EventTracker eventTracker) {
        tracker = eventTracker;
    }

    /**
     * Makes sure a tracker exists, creating the default one when App has not set any.
     */
    public static synchronized void initialize() {
        if (tracker == null) {
            // App.getAppContext() must already be ready here. Passing null to setTracker makes the
            // next read build a new default.
            tracker = new BillPaymentAnalytics(App.getAppContext());
        }
    }

    public static synchronized EventTracker getTracker() {
        initialize();
        return tracker;
    }

    public static EventTracker get() {
        return getTracker();
    }
}
