/*
 * Logs, at debug level, the simple class name of the activity passed in when it resumes.
 */
package com.dorvetec.tigomoney.helpers;

import android.app.Activity;

import timber.log.Timber;

public final class ResumeLogger {

    private ResumeLogger() {
    }

    public static void log(Activity activity) {
        Timber.d("%s resumed", activity.getClass().getSimpleName());
    }
}
