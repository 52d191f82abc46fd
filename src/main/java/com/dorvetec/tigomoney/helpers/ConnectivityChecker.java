/*
 * Answers whether the device has a connected network and whether the session token has run out.
 */
package com.dorvetec.tigomoney.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvetec.tigomoney.App;

/**
 * Network and session-token checks.
 */
public final class ConnectivityChecker {

    private ConnectivityChecker() {
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both count as
        // offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * True when a token was saved and its lifetime has passed (see EventLogger).
     */
    public static boolean isTokenExpired() {
        // False when no token was ever saved, because EventLogger treats a save time of zero as
        // never expiring.
        return EventLogger.isTokenExpired();
    }
}
