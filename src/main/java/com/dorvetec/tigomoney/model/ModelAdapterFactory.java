/*
 * Single entry point that gives helpers.JsonParser the model TypeAdapterFactory; create() returns
 * a new TransactionTypeAdapter on each call.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.TypeAdapterFactory;

/**
 * The model adapters helpers.JsonParser registers. Transaction (AutoValue) is read through
 * Transaction.typeAdapter; AuthToken, KycDetails and ErrorMessage carry their own @JsonAdapter
 * and the other models are plain classes Gson reads by reflection.
 */
public final class ModelAdapterFactory {

    private ModelAdapterFactory() {
    }

    public static TypeAdapterFactory create() {
        return new TransactionTypeAdapter();
    }
}
