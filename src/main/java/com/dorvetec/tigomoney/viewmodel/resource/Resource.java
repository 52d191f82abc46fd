package com.dorvetec.tigomoney.viewmodel.resource;

import com.dorvetec.tigomoney.login.ApiException;

/**
 * The outcome of a view-model request: data on success, an ApiException on failure. A success can
 * also say how the UI applies a fee to the amount.
 */
public final class Resource<T> {

    public interface Callback<V> {
        void accept(V value);
    }

    private final T data;
    private final ApiException error;
    private final FeeOperation.Operator operator;

    private Resource(T data, ApiException error, FeeOperation.Operator operator) {
        this.data = data;
        this.error = error;
        this.operator = operator;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(data, null, null);
    }

    public static <T> Resource<T> successWithOperator(T data, FeeOperation.Operator operator) {
        return new Resource<>(data, null, operator);
    }

    public static <T> Resource<T> error(ApiException error) {
        return new Resource<>(null, error, null);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public ApiException getError() {
        return error;
    }

    public FeeOperation.Operator getOperator() {
        return operator;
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

    public void handle(Callback<T> onSuccess, Callback<ApiException> onError) {
        onSuccess(onSuccess);
        onError(onError);
    }
}
