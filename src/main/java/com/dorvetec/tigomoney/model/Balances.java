/*
 * Gson model of the balance answer: a total, a type string and the wallets.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Amounts are in cents. type "low" shows the low-balance banner on the home screen.
 */
public class Balances {

    @SerializedName("total_amount")
    private long totalAmount;

    @SerializedName("type")
    private String type;

    @SerializedName("wallets")
    private List<Wallet> wallets;

    public long totalAmount() {
        return totalAmount;
    }

    public String type() {
        return type;
    }

    public List<Wallet> wallets() {
        return wallets;
    }
}
