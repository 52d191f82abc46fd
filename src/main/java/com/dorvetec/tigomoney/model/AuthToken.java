/*
 * Describes a token answer as abstract getters and serializes every implementation the same way
 * through GsonAdapter, which reads JSON into a private Payload subclass. Writing a token and then
 * reading it back gives a Payload with the same three values, not the original subclass.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Answer of the token, refresh and registration calls. Subclassed by BaseRepository's offline
 * token, so Gson goes through the adapter below: {"token", "plan_type", "refresh_token"}.
 */
@JsonAdapter(AuthToken.GsonAdapter.class)
public abstract class AuthToken {

    public abstract String token();

    public abstract String planType();

    /**
     * Null unless the server sent one.
     */
    public String refreshToken() {
        return null;
    }

    /**
     * The only concrete type that read returns; the adapter fills its fields directly.
     */
    private static final class Payload extends AuthToken {
        private String token;
        private String planType;
        private String refreshToken;

        @Override
        public String token() {
            return token;
        }

        @Override
        public String planType() {
            return planType;
        }

        @Override
        public String refreshToken() {
            return refreshToken;
        }
    }

    public static final class GsonAdapter extends TypeAdapter<AuthToken> {

        @Override
        public void write(JsonWriter out, AuthToken value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // Always writes token, plan_type and refresh_token in that order, the same names read
            // expects.
            out.beginObject();
            out.name("token").value(value.token());
            out.name("plan_type").value(value.planType());
            out.name("refresh_token").value(value.refreshToken());
            out.endObject();
        }

        @Override
        public AuthToken read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Payload token = new Payload();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A JSON null leaves the field null instead of throwing, as nextString would on a
                // NULL token.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                } else if ("token".equals(name)) {
                    // nextString also accepts a JSON number as its text; an object or array here
                    // throws IllegalStateException.
                    token.token = in.nextString();
                } else if ("plan_type".equals(name)) {
                    token.planType = in.nextString();
                } else if ("refresh_token".equals(name)) {
                    token.refreshToken = in.nextString();
                } else {
                    // Unknown names are skipped, so extra fields from the server do not break
                    // parsing. For example, {"token":"a","plan_type":null,"x":1} gives token "a"
                    // with a null plan type and a null refresh token.
                    in.skipValue();
                }
            }
            in.endObject();
            return token;
        }
    }
}
