/*
 * Holds the three address strings that Gson reads from the KYC JSON, with a builder for code that
 * makes one itself. Instances have no setters, and equality is by value.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Address part of the KYC details.
 */
public class Address {

    /**
     * Not final because Gson fills these fields by reflection and Builder.build writes them
     * directly.
     */
    @SerializedName("street")
    private String street;

    @SerializedName("neighborhood")
    private String neighborhood;

    @SerializedName("polygon")
    private String polygon;

    public static Builder builder() {
        return new Builder();
    }

    public String street() {
        return street;
    }

    public String neighborhood() {
        return neighborhood;
    }

    public String polygon() {
        return polygon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using instanceof rather than a class check lets a subclass equal an Address with the
        // same fields.
        if (!(o instanceof Address)) {
            return false;
        }
        Address that = (Address) o;
        // Objects.equals treats two null fields as equal, so two empty addresses match; hashCode
        // uses the same three fields to keep the equals contract.
        return Objects.equals(street, that.street) && Objects.equals(neighborhood, that.neighborhood)
                && Objects.equals(polygon, that.polygon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(street, neighborhood, polygon);
    }

    @Override
    public String toString() {
        return "Address{street=" + street + ", neighborhood=" + neighborhood + ", polygon=" + polygon + "}";
    }

    public static final class Builder {
        private String street;
        private String neighborhood;
        private String polygon;

        public Builder street(String street) {
            this.street = street;
            return this;
        }

        public Builder neighborhood(String neighborhood) {
            this.neighborhood = neighborhood;
            return this;
        }

        public Builder polygon(String polygon) {
            this.polygon = polygon;
            return this;
        }

        /**
         * Each call copies the builder's current values into a fresh Address, so later setter
         * calls do not change one already built.
         */
        public Address build() {
            Address address = new Address();
            address.street = street;
            address.neighborhood = neighborhood;
            address.polygon = polygon;
            return address;
        }
    }
}
