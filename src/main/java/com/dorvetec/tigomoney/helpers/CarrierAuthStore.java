/*
 * Persists the carrier-authentication user id in a private preferences file.
 */
package com.dorvetec.tigomoney.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user id of the carrier (header-enrichment) authentication.
 */
public final class CarrierAuthStore {

    private static final String PREFS = "carrier_auth";
    private static final String KEY_USER_ID = "user_id";

    /**
     * Null until init runs, so init must come before setUserId.
     */
    private static SharedPreferences preferences;

    private CarrierAuthStore() {
    }

    public static void init(Context context) {
        // Using the application context keeps the store from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setUserId(String userId) {
        // apply writes to disk in the background; the new value is visible in memory at once.
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }
}
