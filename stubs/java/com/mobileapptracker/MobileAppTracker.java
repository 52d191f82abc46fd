package com.mobileapptracker;

import android.content.Context;

/**
 * Stand-in for the MobileAppTracker ad-attribution SDK (com.mobileapptracker, not served): init
 * does nothing, so no install or session is reported anywhere.
 */
public class MobileAppTracker {

    public static void init(Context context, String advertiserId, String conversionKey) {
    }
}
