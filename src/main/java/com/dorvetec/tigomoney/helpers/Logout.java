/*
 * Clears the in-memory session, the stored session and EventLogger's token state, then restarts
 * the app at the splash screen.
 */
package com.dorvetec.tigomoney.helpers;

import android.app.Activity;
import android.content.Intent;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.ui.SplashActivity;

/**
 * Ends the session and restarts the app at the splash screen.
 */
public final class Logout {

    private Logout() {
    }

    public static void start(Activity activity) {
        UserSession.clearData();
        UserPreferences.getInstance().clearSession();
        EventLogger.clear();
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back cannot return to a
        // logged-in screen.
        activity.startActivity(new Intent(activity, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static void logout(Activity activity) {
        start(activity);
    }
}
