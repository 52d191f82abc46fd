/*
 * Initializes user preferences from the given context, then calls getCarrierConfig on the shared
 * instance.
 */
package com.dorvetec.tigomoney.base;

import android.content.Context;

import com.dorvetec.tigomoney.helpers.UserPreferences;

public class ActivitySetup {
    public static void setUp(Context context) {
        UserPreferences.init(context);
        UserPreferences.getInstance().getCarrierConfig();
    }
}
