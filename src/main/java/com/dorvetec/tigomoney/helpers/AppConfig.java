/*
 * Collects compile-time constants, which are inlined wherever they are used, so changing one needs
 * a rebuild of the code that reads it.
 */
package com.dorvetec.tigomoney.helpers;

/**
 * Build-time switches and constants.
 */
public final class AppConfig {

    /**
     * The app can use the two-factor (server-sent) code; UserPreferences.isTfaEnabled chooses it.
     */
    public static final boolean tfaSupported = true;

    public static final String userAgent = "TigoMoney/2.2.0 (Android)";

    /**
     * Ten taps on the PIN screen logo open the hidden options screen.
     */
    public static final boolean hiddenOptionsEnabled = true;

    /**
     * Skips the login flow and opens home directly; off in every build.
     */
    public static final boolean bypassLogin = false;

    /**
     * Holds only constants, so the class is never instantiated.
     */
    private AppConfig() {
    }
}
