/*
 * Hooks Transaction into Gson. As a TypeAdapterFactory it answers only for Transaction and its
 * subtypes, handing back Transaction.typeAdapter(gson). The nested Adapter maps each annotated key
 * to an accessor when writing and to a builder setter when reading. The nested agent object goes
 * through Gson's own TransactionAgent adapter in both directions, using the same Gson instance.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson support for Transaction under the JSON keys of its annotations. As a factory it hands
 * Gson the adapter of Transaction.typeAdapter.
 */
public class TransactionTypeAdapter implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson that this factory does not handle the type, so Gson moves on
        // to the next factory.
        if (!Transaction.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        return (TypeAdapter<T>) Transaction.typeAdapter(gson);
    }

    public static final class Adapter extends TypeAdapter<Transaction> {

        private final Gson gson;

        public Adapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter out, Transaction value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("msisdn").value(value.msisdn());
            out.name("currency").value(value.currency());
            out.name("amount").value(value.amount());
            out.name("fee").value(value.fee());
            out.name("type").value(value.type());
            out.name("transaction_id").value(value.transactionId());
            out.name("created_at").value(value.created());
            out.name("agent");
            // Writing through Gson's adapter lets a null agent come out as JSON null.
            gson.getAdapter(TransactionAgent.class).write(out, value.agent());
            out.endObject();
        }

        /**
         * Every key is required: the AutoValue builder throws for a missing one.
         */
        @Override
        public Transaction read(JsonReader in) throws IOException {
            // A JSON null where a transaction is expected is consumed and read as a null
            // Transaction.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Transaction.Builder builder = Transaction.builder();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A null value is consumed and skipped, leaving that builder property unset, just
                // as if the key were absent.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (name) {
                    case "msisdn":
                        builder.msisdn(in.nextString());
                        break;
                    case "currency":
                        builder.currency(in.nextString());
                        break;
                    case "amount":
                        // nextInt also accepts a numeric string, and it throws
                        // NumberFormatException for a fraction such as 12.5 or for a value beyond
                        // int range.
                        builder.amount(in.nextInt());
                        break;
                    case "fee":
                        builder.fee(in.nextInt());
                        break;
                    case "type":
                        builder.type(in.nextString());
                        break;
                    case "transaction_id":
                        builder.transactionId(in.nextString());
                        break;
                    case "created_at":
                        builder.created(in.nextString());
                        break;
                    case "agent":
                        // Reads the nested object with the same Gson, so TransactionAgent's
                        // annotated keys "code" and "name" apply.
                        builder.agent(gson.getAdapter(TransactionAgent.class).read(in));
                        break;
                    default:
                        // Unknown keys are skipped whole, including any nested objects, so extra
                        // fields in the reply do not break reading.
                        in.skipValue();
                        break;
                }
            }
            // endObject must follow the loop, so that the reader is left just after this object
            // for whatever encloses it.
            in.endObject();
            return builder.build();
        }
    }
}
