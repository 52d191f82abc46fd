/*
 * Holds KYC details: level, ID expiration date, occupation and address, with JSON keys set by
 * SerializedName on the accessors. The constructor rejects null for each object field, and equals
 * and hashCode cover all four values. ImtKycBuilder gathers the fields one by one and builds only
 * once all four are set, returning an anonymous subclass because ImtKyc is abstract.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

abstract class ImtKyc extends KycDetails {

    private final int level;
    private final String expirationDate;
    private final Occupation occupation;
    private final Address address;

    /**
     * Checks run in field order, so when several arguments are null the exception names the first
     * of expirationDate, occupation and address.
     */
    ImtKyc(int level, String expirationDate, Occupation occupation, Address address) {
        this.level = level;
        if (expirationDate == null) {
            throw new NullPointerException("Null expirationDate");
        }
        this.expirationDate = expirationDate;
        if (occupation == null) {
            throw new NullPointerException("Null occupation");
        }
        this.occupation = occupation;
        if (address == null) {
            throw new NullPointerException("Null address");
        }
        this.address = address;
    }

    @Override
    @SerializedName("kyc_level")
    public int level() {
        return level;
    }

    @Override
    @SerializedName("id_expiration_date")
    public String expirationDate() {
        return expirationDate;
    }

    @Override
    @SerializedName("occupation")
    public Occupation occupation() {
        return occupation;
    }

    @Override
    @SerializedName("address")
    public Address address() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality accepts any KycDetails, not only ImtKyc, comparing the four values through the
        // other object's accessors.
        if (o instanceof KycDetails) {
            KycDetails that = (KycDetails) o;
            return level == that.level()
                    && expirationDate.equals(that.expirationDate())
                    && occupation.equals(that.occupation())
                    && address.equals(that.address());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step XORs in one value and multiplies by 1000003; for level 2 the first term is 2 ^
        // 1000003 = 1000001 before the expiration date's hash is folded in.
        return (((level ^ 1000003) * 1000003 ^ expirationDate.hashCode()) * 1000003 ^ occupation.hashCode()) * 1000003
                ^ address.hashCode();
    }

    @Override
    public String toString() {
        return "ImtKyc{level=" + level + ", expirationDate=" + expirationDate + ", occupation=" + occupation
                + ", address=" + address + "}";
    }

    /**
     * Setters for object fields throw on null at once; level is held as an Integer so build can
     * tell an unset level from a level of 0.
     */
    static class ImtKycBuilder extends KycDetailsBuilder {
        private Address address;
        private String expirationDate;
        private Integer level;
        private Occupation occupation;

        @Override
        public KycDetailsBuilder address(Address address) {
            if (address == null) {
                throw new NullPointerException("Null address");
            }
            this.address = address;
            return this;
        }

        @Override
        public KycDetails build() {
            // Each unset property appends its name; with only level set the message reads "Missing
            // required properties: expirationDate occupation address".
            String missing = "";
            if (level == null) {
                missing = missing + " level";
            }
            if (expirationDate == null) {
                missing = missing + " expirationDate";
            }
            if (occupation == null) {
                missing = missing + " occupation";
            }
            if (address == null) {
                missing = missing + " address";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Reached only when all four checks passed, so unboxing level here cannot meet a null.
            return new ImtKyc(level, expirationDate, occupation, address) {};
        }

        @Override
        public KycDetailsBuilder expirationDate(String expirationDate) {
            if (expirationDate == null) {
                throw new NullPointerException("Null expirationDate");
            }
            this.expirationDate = expirationDate;
            return this;
        }

        @Override
        public KycDetailsBuilder level(int level) {
            this.level = level;
            return this;
        }

        @Override
        public KycDetailsBuilder occupation(Occupation occupation) {
            if (occupation == null) {
                throw new NullPointerException("Null occupation");
            }
            this.occupation = occupation;
            return this;
        }
    }
}
