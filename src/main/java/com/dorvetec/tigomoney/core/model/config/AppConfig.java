/*
 * Maps the remote config JSON through Gson: the carrier_config object fills CarrierConfig, whose
 * private fields are read through snake_case getters. Callers must check carrier_config for null
 * before they read its URIs or key.
 */
package com.dorvetec.tigomoney.core.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * Remote configuration (GET config). carrier_config is null when the carrier's header enrichment
 * is not available.
 */
public class AppConfig {

    @SerializedName("carrier_config")
    public CarrierConfig carrier_config;

    /**
     * auth_uri ends with "/": the enrichment path is appended to it.
     */
    public static class CarrierConfig {

        @SerializedName("auth_uri")
        private String authUri;

        @SerializedName("api_key")
        private String apiKey;

        @SerializedName("redirect_uri")
        private String redirectUri;

        public String auth_uri() {
            return authUri;
        }

        public String api_key() {
            return apiKey;
        }

        public String redirect_uri() {
            return redirectUri;
        }
    }
}
