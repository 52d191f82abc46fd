/*
 * Provides the single Gson instance, built with the model adapter factory; getGson and getParser
 * return the same object.
 */
package com.dorvetec.tigomoney.helpers;

import com.dorvetec.tigomoney.model.ModelAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app: Retrofit's converter, server error bodies and scanned QR codes.
 */
public final class JsonParser {

    /**
     * Gson is thread-safe once built, so one shared instance serves every caller.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(ModelAdapterFactory.create())
            .create();

    private JsonParser() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getParser() {
        return GSON;
    }
}
