/*
 * Holds Gson-mapped answers of header enrichment; Result reads the detected code from the JSON
 * field code, which stays null when the field is absent.
 */
package com.dorvetec.tigomoney.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answers of the carrier's header-enrichment endpoint.
 */
public class EnrichmentResponse {

    /**
     * code is null when the carrier could not detect the number.
     */
    public static class Result {

        @SerializedName("code")
        private String code;

        public String getCode() {
            return code;
        }
    }
}
