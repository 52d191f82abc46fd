/*
 * An error type that carries an int code, an optional user-facing display message and a full error
 * string, alongside the usual message and cause. The shorter constructors pass nulls down to the
 * full one.
 */
package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.helpers.StringUtils;

public class ApiException extends Throwable {
    public final String displayMessage;
    public final String fullErrorString;
    private final int code;

    public ApiException(int code) {
        this(code, null, null);
    }

    public ApiException(int code, String message, Throwable cause) {
        this(code, message, cause, null, null);
    }


    public ApiException(int code, String message, Throwable cause, String displaymessage, String fullErrorString) {
        super(message, cause);
        this.code = code;
        this.displayMessage = displaymessage;
        this.fullErrorString = fullErrorString;
    }

    public int code() {
        return code;
    }

    /**
     * Returns "Unknown" when StringUtils.isEmpty reports that the display message is empty.
     */
    public String displayMessageOrUnknown() {
        return StringUtils.isEmpty(displayMessage) ? "Unknown" : displayMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApiException that = (ApiException) o;

        // Only the class and the code count. Two ApiExceptions with code -2 and different messages
        // are equal, and hashCode returns the code to match.
        return code == that.code;
    }

    @Override
    public int hashCode() {
        return code;
    }


}
