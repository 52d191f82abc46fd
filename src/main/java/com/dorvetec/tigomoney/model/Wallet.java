/*
 * Gson-filled pair of a wallet name and its amount; a missing amount key leaves the long at 0
 * rather than null.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

/**
 * One wallet of the balances; amount in cents.
 */
public class Wallet {

    @SerializedName("name")
    private String name;

    @SerializedName("amount")
    private long amount;

    public String name() {
        return name;
    }

    public long amount() {
        return amount;
    }
}
