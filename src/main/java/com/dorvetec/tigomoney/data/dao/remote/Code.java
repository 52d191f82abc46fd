/*
 * Maps the SMS endpoints' JSON answer, exposing the code field that Gson fills.
 */
package com.dorvetec.tigomoney.data.dao.remote;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the SMS requests. With two-factor SMS off the server returns the code itself.
 */
public class Code {

    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
