package com.dorvetec.tigomoney.model;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;

import l.b.c.f;
import l.b.c.v;
import l.b.c.x.c;

@AutoValue
public abstract class Transaction implements Parcelable {

    /**
     * Compared case-insensitively in isCashOut.
     */
    static final String TYPE_CASH_OUT = "cash_out";

    @c("msisdn")
    public abstract String msisdn();

    @c("currency")
    public abstract String currency();

    @c("amount")
    public abstract int amount();

    @c("fee")
    public abstract int fee();

    @c("type")
    public abstract String type();

    @c("transaction_id")
    public abstract String transactionId();

    @c("created_at")
    public abstract String created();

    @c("agent")
    public abstract TransactionAgent agent();

    public static Builder builder() {
        return new AutoValue_Transaction.Builder();
    }

    public boolean isCashOut() {
        // The constant is on the left, so a null type() returns false instead of throwing.
        return TYPE_CASH_OUT.equalsIgnoreCase(type());
    }

    public static v<Transaction> typeAdapter(f gson) {
        return new TransactionTypeAdapter.Adapter(gson);
    }

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder msisdn(String msisdn);

        public abstract Builder currency(String currency);

        public abstract Builder amount(int amount);

        public abstract Builder fee(int fee);

        public abstract Builder type(String type);

        public abstract Builder transactionId(String transactionId);

        public abstract Builder created(String created);

        public abstract Builder agent(TransactionAgent agent);

        public abstract Transaction build();
    }
}
