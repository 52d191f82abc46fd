/*
 * Plain Gson-read line of the transaction history, exposing its fields through accessors.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

/**
 * One line of the transaction history; amount in cents.
 */
public class LedgerEntry {

    @SerializedName("transaction_id")
    private String transactionId;

    @SerializedName("type")
    private String type;

    @SerializedName("description")
    private String description;

    /**
     * Because the field is primitive, a missing or null amount reads as 0 rather than null.
     */
    @SerializedName("amount")
    private long amount;

    /**
     * Kept as the raw string; no date parsing happens here.
     */
    @SerializedName("created_at")
    private String createdAt;

    public String transactionId() {
        return transactionId;
    }

    public String type() {
        return type;
    }

    public String description() {
        return description;
    }

    public long amount() {
        return amount;
    }

    public String createdAt() {
        return createdAt;
    }
}
