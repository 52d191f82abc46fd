/*
 * Gson-read holder of the numeric level under "kyc_level"; when the key is absent the level stays
 * 0.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

public class KycLevel {

    @SerializedName("kyc_level")
    private int level;

    public int level() {
        return level;
    }
}
