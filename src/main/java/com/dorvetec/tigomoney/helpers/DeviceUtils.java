/*
 * Reports session expiry from EventLogger's token timestamp, so this check and the token check
 * always agree.
 */
package com.dorvetec.tigomoney.helpers;

/**
 * Device-side session checks.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The session expires with its token (see EventLogger).
     */
    public static boolean isSessionExpired() {
        return EventLogger.isTokenExpired();
    }
}
