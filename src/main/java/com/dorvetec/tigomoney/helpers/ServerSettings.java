/*
 * Supplies server settings from system properties, read afresh on every call.
 */
package com.dorvetec.tigomoney.helpers;

import android.content.Context;

/**
 * App settings: the wallet server's base URL (system property tigomoney.baseUrl, this machine by
 * default), the cash-in URL under it, and the value of the Package request header.
 */
public final class ServerSettings {

    public static final String BASE_URL_PROPERTY = "tigomoney.baseUrl";
    /**
     * Ends in "/" because paths are appended to it directly, as in baseUrl() + "shop".
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/";

    private ServerSettings() {
    }

    /**
     * Base URL of the wallet server, ending in "/".
     */
    public static String baseUrl() {
        // A property set later takes effect on the next call, but not for values already built
        // from an earlier call.
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    /**
     * Page opened by the cash-in button.
     */
    public static String cashInUrl(Context context) {
        return baseUrl() + "mfs/cashin";
    }

    /**
     * Key shared with the server for the cva PIN header (helpers.PinEncrypterImpl).
     */
    public static String pinKey() {
        // Falls back to a built-in key when the tigomoney.pinKey property is unset; the server
        // must use the same key.
        return System.getProperty("tigomoney.pinKey", "tigomoney-demo-pin-key");
    }

    /**
     * Value of the Package header: the app's package.
     */
    public static String packageName() {
        return "com.dorvetec.tigomoney";
    }
}
