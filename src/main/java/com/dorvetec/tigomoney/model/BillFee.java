/*
 * Gson model of a fee answer; a missing fee field reads as 0.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

/**
 * Fee for paying one bill, in cents.
 */
public class BillFee {

    @SerializedName("fee")
    private long fee;

    public long fee() {
        return fee;
    }
}
