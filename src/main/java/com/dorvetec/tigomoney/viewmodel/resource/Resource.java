/*
 * Carries either data or an ApiException. Callers branch with isSuccess or with the callbacks, and
 * handle runs exactly one of them.
 */
package com.dorvetec.tigomoney.viewmodel.resource;

import com.dorvetec.tigomoney.login.ApiException;

/**
 * The outcome of a view-model request: data on success, an ApiException on failure.
 */
public final class Resource<T> {

    public interface Callback<V> {
        void accept(V value);
    }

    private final T data;
    private final ApiException error;

    private Resource(T data, ApiException error) {
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(data, null);
    }

    /**
     * A success; no screen reads how the fee applies, so the operator is not kept.
     */
    public static <T> Resource<T> successWithOperator(T data, FeeOperation.Operator operator) {
        return success(data);
    }

    public static <T> Resource<T> error(ApiException error) {
        return new Resource<>(null, error);
    }

    public boolean isSuccess() {
        // Success is decided by the error alone, so a success may carry null data.
        return error == null;
    }

    public T getData() {
        return data;
    }

    public ApiException getError() {
        return error;
    }

    public void onSuccess(Callback<T> callback) {
        if (isSuccess()) {
            callback.accept(data);
        }
    }

    public void onError(Callback<ApiException> callback) {
        if (!isSuccess()) {
            callback.accept(error);
        }
    }

    /**
     * Exactly one of the two callbacks runs, since onSuccess and onError test the same isSuccess
     * result.
     */
    public void handle(Callback<T> onSuccess, Callback<ApiException> onError) {
        onSuccess(onSuccess);
        onError(onError);
    }
}
