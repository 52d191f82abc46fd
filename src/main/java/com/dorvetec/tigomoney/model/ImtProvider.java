/*
 * Gson-read remittance provider with value equality over all four fields, so two reads of the same
 * provider compare equal and can be found in sets and maps.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * A remittance provider. Providers with the id "" are shown only when Western Union is enabled.
 */
public class ImtProvider implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("thumb_url")
    private String thumbUrl;

    @SerializedName("is_details_available")
    private boolean detailsAvailable;

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String thumbUrl() {
        return thumbUrl;
    }

    /**
     * False means the provider's orders cannot be looked up; the app then makes the order from
     * what the user typed.
     */
    public boolean isDetailsAvailable() {
        return detailsAvailable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImtProvider)) {
            return false;
        }
        ImtProvider that = (ImtProvider) o;
        // detailsAvailable is compared first as a cheap primitive check; Objects.equals makes two
        // null ids, names or thumbnails count as equal.
        return detailsAvailable == that.detailsAvailable && Objects.equals(id, that.id)
                && Objects.equals(name, that.name) && Objects.equals(thumbUrl, that.thumbUrl);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps the hash contract; changing one method
        // without the other breaks HashSet and HashMap lookups.
        return Objects.hash(id, name, thumbUrl, detailsAvailable);
    }
}
