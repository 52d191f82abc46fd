/*
 * Defines three int constants, 100 to 102, for expiry, casting and unknown QR-scan errors; the
 * class cannot be instantiated.
 */
package com.dorvetec.tigomoney.core;

/**
 * Local error codes of the QR scan; they do not clash with the service codes (-6..4).
 */
public final class ErrorCodes {

    public static final int EXPIRATION_DATE_ERROR = 100;
    public static final int CASTING_ERROR = 101;
    public static final int UNKNOWN_ERROR = 102;

    private ErrorCodes() {
    }
}
