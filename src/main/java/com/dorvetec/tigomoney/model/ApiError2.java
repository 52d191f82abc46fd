/*
 * Carries a numeric code through Rx error paths, with an optional message, cause and parsed error
 * body. displayMessage is worked out once from the body when the error is built.
 */
package com.dorvetec.tigomoney.model;

/**
 * The error the remote services raise: a code (negative for transport and HTTP failures, or a
 * per-call code such as 0 or 1 for a bad security code) and, for HTTP errors, the parsed body.
 * BaseRepository turns it into a login.ApiException.
 */
public class ApiError2 extends Exception {

    /**
     * The body's message, or null.
     */
    public final String displayMessage;
    /**
     * The parsed error body, or null.
     */
    public final ApiError errorWrapper;
    private final int code;

    public ApiError2(int code) {
        // All extras are null: new ApiError2(-1) has no message, cause, body or displayMessage.
        this(code, null, null);
    }

    public ApiError2(int code, String message, Throwable cause) {
        this(code, message, cause, null);
    }

    public ApiError2(int code, String message, Throwable cause, ApiError errorWrapper) {
        super(message, cause);
        this.code = code;
        this.errorWrapper = errorWrapper;
        this.displayMessage = errorWrapper == null ? null : errorWrapper.getErrorMessage();
    }

    public int code() {
        return code;
    }
}
