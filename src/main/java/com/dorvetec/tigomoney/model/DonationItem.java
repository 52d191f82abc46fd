/*
 * Gson-read holder of one selectable amount, filled by reflection from the "amount" key.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

/**
 * One selectable amount of the donation and top-up lists, in cents.
 */
public class DonationItem {

    @SerializedName("amount")
    private long amount;

    public long getAmount() {
        return amount;
    }
}
