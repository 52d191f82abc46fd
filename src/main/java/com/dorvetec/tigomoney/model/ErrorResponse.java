/*
 * Holds an error message and converts it to and from JSON with Gson. ErrorResponseAdapter reads a
 * JSON object into an ErrorResponse, keeping only the message field, and writes any ErrorMessage
 * back as a one-field object. The message field's JSON name is resolved once in the constructor,
 * and the String adapter is fetched from Gson on first use and then reused by both read and write.
 */
package com.dorvetec.tigomoney.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

final class ErrorResponse extends ErrorMessageBase {

    ErrorResponse(String message) {
        super(message);
    }

    /**
     * The adapter is typed for any ErrorMessage on write, but read produces an ErrorResponse.
     */
    public static final class ErrorResponseAdapter extends TypeAdapter<ErrorMessage> {

        private final Map<String, String> realFieldNames;
        private final Gson gson;
        /**
         * Filled lazily on the first read or write, so building the adapter never asks Gson for
         * another adapter.
         */
        private volatile TypeAdapter<String> stringAdapter;

        public ErrorResponseAdapter(Gson gson) {
            ArrayList<String> fields = new ArrayList<>();
            fields.add("message");
            // The map is keyed by the property name "message" and gives the JSON key to use under
            // Gson's field naming strategy.
            this.realFieldNames =
                    com.ryanharter.auto.value.gson.internal.Util.renameFields(
                            ErrorMessageBase.class,
                            fields,
                            gson.fieldNamingStrategy()
                    );
            this.gson = gson;
        }

        @Override
        public ErrorMessage read(com.google.gson.stream.JsonReader jsonReader) throws IOException {
            // A JSON null yields a null result instead of an object.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String message = null;
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // A key whose value is null is consumed and skipped, so message stays null just as
                // if the key were absent.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // Matched against the renamed key, not the literal "message"; any other key is
                // skipped with skipValue, so unknown fields do not break parsing.
                if (realFieldNames.get("message").equals(name)) {
                    TypeAdapter<String> adapter = stringAdapter;
                    if (adapter == null) {
                        adapter = gson.getAdapter(String.class);
                        stringAdapter = adapter;
                    }
                    message = adapter.read(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            // An object without a usable message key still yields an ErrorResponse, with a null
            // message.
            return new ErrorResponse(message);
        }

        @Override
        public void write(JsonWriter jsonWriter, ErrorMessage value) throws IOException {
            if (value == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name(realFieldNames.get("message"));
            String message = value.message();
            // The key is written even for a null message, with an explicit JSON null value.
            if (message == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, value.message());
            }
            jsonWriter.endObject();
        }
    }
}
