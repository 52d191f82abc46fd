/*
 * Abstract value of KYC details, created through builder(), which returns ImtKyc's builder. It is
 * turned into JSON only by the nested GsonAdapter that @JsonAdapter attaches to the type. Callers
 * set level, expiration date, occupation and address on the builder and then call build().
 * Serialization writes a fixed set of keys with a nested address object, and reading is refused.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

/**
 * KYC details sent by the IMT registration. ImtKyc is the implementation; Gson writes them
 * through the adapter below under the JSON keys of ImtKyc's annotations.
 */
@JsonAdapter(KycDetails.GsonAdapter.class)
public abstract class KycDetails {

    public abstract int level();

    public abstract String expirationDate();

    public abstract Occupation occupation();

    public abstract Address address();

    public static KycDetailsBuilder builder() {
        return new ImtKyc.ImtKycBuilder();
    }

    /**
     * Sent in lower case, e.g. "self_employed".
     */
    public enum Occupation {
        EMPLOYEE, SELF_EMPLOYED, STUDENT, RETIRED, OTHER
    }

    /**
     * Every setter returns the builder for chaining; ImtKyc.ImtKycBuilder supplies the
     * implementation that builder() returns.
     */
    public abstract static class KycDetailsBuilder {

        public abstract KycDetailsBuilder address(Address address);

        public abstract KycDetails build();

        public abstract KycDetailsBuilder expirationDate(String expirationDate);

        public abstract KycDetailsBuilder level(int level);

        public abstract KycDetailsBuilder occupation(Occupation occupation);
    }

    /**
     * Writes {"kyc_level", "id_expiration_date", "occupation", "address": {"street",
     * "neighborhood", "polygon"}}. The app only sends these details, so reading is not supported.
     */
    public static final class GsonAdapter extends TypeAdapter<KycDetails> {

        @Override
        public void write(JsonWriter out, KycDetails value) throws IOException {
            // A null value is written as JSON null, so a containing object can still hold the
            // field.
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("kyc_level").value(value.level());
            out.name("id_expiration_date").value(value.expirationDate());
            // Locale.ROOT keeps the lower-casing independent of the device language, so
            // SELF_EMPLOYED always becomes self_employed.
            out.name("occupation").value(value.occupation().name().toLowerCase(Locale.ROOT));
            Address address = value.address();
            // address() must not be null here, because street, neighborhood and polygon are read
            // from it without a check; occupation() likewise must be set above.
            out.name("address").beginObject();
            out.name("street").value(address.street());
            out.name("neighborhood").value(address.neighborhood());
            out.name("polygon").value(address.polygon());
            out.endObject();
            out.endObject();
        }

        @Override
        public KycDetails read(JsonReader in) throws IOException {
            // Any attempt by Gson to read KycDetails from JSON fails with this exception.
            throw new UnsupportedOperationException("KycDetails are only sent");
        }
    }
}
