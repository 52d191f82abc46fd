package com.dorvetec.tigomoney.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import l.b.c.a0.b;
import l.b.c.a0.c;
import l.b.c.f;
import l.b.c.v;

/**
 * Error carrying only a message. The nested adapter reads and writes a JSON object whose single
 * key is that message.
 */
final class ErrorResponse extends ErrorMessageBase {

    ErrorResponse(String message) {
        super(message);
    }

    public static final class ErrorResponseAdapter extends v<ErrorMessage> {

        private final Map<String, String> realFieldNames;
        private final f gson;
        /**
         * Fetched lazily and cached. A race between threads at worst fetches it twice, and the
         * last write wins.
         */
        private volatile v<String> stringAdapter;

        public ErrorResponseAdapter(f gson) {
            ArrayList<String> fields = new ArrayList<>();
            fields.add("message");
            // Maps the property "message" to the JSON key actually used for it. Both read and
            // write look the key up here.
            this.realFieldNames =
                    l.f.a.a.a.a.a.b(
                            ErrorMessageBase.class,
                            fields,
                            gson.f()
                    );
            this.gson = gson;
        }

        @Override
        public ErrorMessage read(l.b.c.a0.a jsonReader) throws IOException {
            // A JSON null yields a null result instead of an ErrorResponse.
            if (jsonReader.q0() == b.NULL) {
                jsonReader.m0();
                return null;
            }
            jsonReader.c();
            String message = null;
            while (jsonReader.c0()) {
                String _name = jsonReader.k0();
                // A null-valued entry is skipped, so message stays null.
                if (jsonReader.q0() == b.NULL) {
                    jsonReader.m0();
                    continue;
                }
                if (realFieldNames.get("message").equals(_name)) {
                    v<String> adapter = stringAdapter;
                    if (adapter == null) {
                        adapter = gson.m(String.class);
                        stringAdapter = adapter;
                    }
                    message = adapter.read(jsonReader);
                } else {
                    jsonReader.A0();
                }
            }
            jsonReader.H();
            return new ErrorResponse(message);
        }

        @Override
        public void write(c jsonWriter, ErrorMessage object) throws IOException {
            if (object == null) {
                jsonWriter.f0();
                return;
            }
            jsonWriter.o();
            jsonWriter.d0(realFieldNames.get("message"));
            String message = object.message();
            // The key is still written when message is null. It then gets the same call that is
            // used for a null object.
            if (message == null) {
                jsonWriter.f0();
            } else {
                v<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.m(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, object.message());
            }
            jsonWriter.H();
        }
    }
}
