/*
 * Bundles one HTTP call's outcome: the body or the parsed error, the expiry, the status and the
 * raw Retrofit response. isSuccessful decides whether data or error should be read.
 */
package com.dorvetec.tigomoney.data.common;

import com.dorvetec.tigomoney.model.ApiError;

import retrofit2.Response;

/**
 * An HTTP answer as data: the body on 2xx, otherwise the parsed error body, with the status.
 */
public class ApiResponse<T> {

    public final T data;
    public final ApiError error;
    /**
     * When the data stops being valid, in epoch millis; 0 when the server gave no expiry.
     */
    public final long expiresAt;
    /**
     * The Retrofit response this was made from, or null.
     */
    public final Response<T> raw;
    private final int status;

    public ApiResponse(T data, ApiError error, long expiresAt, int status, Response<T> raw) {
        this.data = data;
        this.error = error;
        this.expiresAt = expiresAt;
        this.status = status;
        this.raw = raw;
    }

    /**
     * Counts only 2xx as success; for example, 204 is successful, while 304 and 401 are not.
     */
    public boolean isSuccessful() {
        return status >= 200 && status < 300;
    }

    public int status() {
        return status;
    }

    @Override
    public String toString() {
        // Leaves out expiresAt and raw.
        return "ApiResponse{status=" + status + ", data=" + data + ", error=" + error + "}";
    }
}
