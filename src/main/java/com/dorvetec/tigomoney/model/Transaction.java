/*
 * Describes one transaction: msisdn, currency, whole-number amount and fee, type, id, creation
 * time and agent, filled in through the nested Builder and parcelable on Android. Gson reads and
 * writes it under the SerializedName keys, and both the class-level JsonAdapter annotation and
 * typeAdapter point Gson at TransactionTypeAdapter.
 */
package com.dorvetec.tigomoney.model;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

@com.google.gson.annotations.JsonAdapter(TransactionTypeAdapter.class)
@AutoValue
public abstract class Transaction implements Parcelable {

    /**
     * Compared against type() by isCashOut.
     */
    static final String TYPE_CASH_OUT = "cash_out";

    @SerializedName("msisdn")
    public abstract String msisdn();

    @SerializedName("currency")
    public abstract String currency();

    @SerializedName("amount")
    public abstract int amount();

    @SerializedName("fee")
    public abstract int fee();

    @SerializedName("type")
    public abstract String type();

    @SerializedName("transaction_id")
    public abstract String transactionId();

    @SerializedName("created_at")
    public abstract String created();

    @SerializedName("agent")
    public abstract TransactionAgent agent();

    public static Builder builder() {
        return new AutoValue_Transaction.Builder();
    }

    /**
     * The comparison ignores case, so "CASH_OUT" counts as a cash-out, and a null type gives false
     * instead of throwing.
     */
    public boolean isCashOut() {
        return TYPE_CASH_OUT.equalsIgnoreCase(type());
    }

    /**
     * Lets a Gson setup obtain the same adapter that the JsonAdapter annotation names.
     */
    public static TypeAdapter<Transaction> typeAdapter(Gson gson) {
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
