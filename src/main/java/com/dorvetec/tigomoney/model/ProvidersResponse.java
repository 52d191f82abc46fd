/*
 * Gson-read wrapper whose "providers" array becomes the list of remittance providers; the list is
 * null when the key is absent.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProvidersResponse {

    @SerializedName("providers")
    private List<ImtProvider> providers;

    public List<ImtProvider> providers() {
        return providers;
    }
}
