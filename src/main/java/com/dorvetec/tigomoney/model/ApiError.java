/*
 * Maps a server error body with Gson, taking the nested message through a custom field adapter and
 * exposing it as plain text.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

/**
 * A server error body, {"error": {"message": "..."}}. ApiResponse.error and ApiError2.errorWrapper
 * hold it.
 */
public class ApiError {

    /**
     * Gson asks MessageAdapterFactory for this field's adapter instead of reading the field by
     * reflection.
     */
    @SerializedName("error")
    @JsonAdapter(MessageAdapterFactory.class)
    private ErrorMessage error;

    public ErrorMessage error() {
        return error;
    }

    /**
     * The text to show, or null when the body has no "error" object.
     */
    public String getErrorMessage() {
        return error == null ? null : error.message();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Reads the "error" object with ErrorResponse.ErrorResponseAdapter.
     */
    static final class MessageAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Ignores the requested type and always returns the same adapter, so the factory fits
            // only the ErrorMessage field it is attached to.
            return (TypeAdapter<T>) new ErrorResponse.ErrorResponseAdapter(gson);
        }
    }
}
