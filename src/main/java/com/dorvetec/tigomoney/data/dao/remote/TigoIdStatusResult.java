/*
 * Extends the status answer with two Gson-filled fields; the expiry stays the raw server string,
 * the same type LocalStorage keeps it in.
 */
package com.dorvetec.tigomoney.data.dao.remote;

import com.google.gson.annotations.SerializedName;

/**
 * Status found by a Tigo ID login, with the Tigo ID token and its expiry.
 */
public class TigoIdStatusResult extends StatusResult {

    @SerializedName("tigo_oath_token")
    private String tigoOathToken;

    @SerializedName("tigo_oath_expires_at")
    private String tigoOathExpiresAt;

    public String getTigoOathToken() {
        return tigoOathToken;
    }

    public String getTigoOathExpiresAt() {
        return tigoOathExpiresAt;
    }
}
