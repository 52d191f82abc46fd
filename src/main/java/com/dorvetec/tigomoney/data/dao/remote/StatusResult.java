/*
 * Maps the status endpoint's JSON through Gson into private fields read by getters; status stays
 * the raw string, and carrier_id_token is read alongside the number.
 */
package com.dorvetec.tigomoney.data.dao.remote;

import com.google.gson.annotations.SerializedName;

/**
 * Account status of a number: status is one of registered, temporary_pin, ineligible, adhoc,
 * unregistered, juvo_unregistered.
 */
public class StatusResult {

    @SerializedName("status")
    private String status;

    @SerializedName("msisdn")
    private String msisdn;

    @SerializedName("carrier_id_token")
    private String carrierIdToken;

    public String getStatus() {
        return status;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getCarrierIdToken() {
        return carrierIdToken;
    }
}
