/*
 * Gson-read reply that holds only the transaction id under "transaction_id"; Gson ignores any
 * other keys.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of every call that moves money.
 */
public class TransactionResult {

    @SerializedName("transaction_id")
    private String transactionId;

    public String transactionId() {
        return transactionId;
    }
}
