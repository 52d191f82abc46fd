/*
 * Gson-read wrapper of a bills reply, whose "bills" array becomes the list of Bill objects.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyBillsResponse {

    @SerializedName("bills")
    private List<Bill> bills;

    public List<Bill> bills() {
        return bills;
    }
}
