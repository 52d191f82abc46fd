/*
 * Models a remittance party that is read by Gson or made through Builder; getName and isEmpty
 * derive display text and an emptiness check from the three fields. Builder sets only the names,
 * so a person it builds always has a null country. The class is Serializable, so it can travel in
 * a Bundle or Intent.
 */
package com.dorvetec.tigomoney.data.model;

import com.dorvetec.tigomoney.helpers.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sender or receiver of a remittance. Every field is optional.
 */
public class ImtPerson implements Serializable {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("country")
    private String country;

    public static Builder builder() {
        return new Builder();
    }

    public String firstName() {
        return firstName;
    }

    public String lastName() {
        return lastName;
    }

    public String country() {
        return country;
    }

    /**
     * First and last name joined by a space, leaving out a missing one.
     */
    public String getName() {
        // For example, first name " Ana " and last name "Ruiz" give "Ana Ruiz"; only the last name
        // "Ruiz" gives "Ruiz" with no leading space; both names blank give "".
        StringBuilder name = new StringBuilder();
        if (!StringUtils.isBlank(firstName)) {
            name.append(firstName.trim());
        }
        if (!StringUtils.isBlank(lastName)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName.trim());
        }
        return name.toString();
    }

    /**
     * True when no field is set, as for a person built with no values.
     */
    public boolean isEmpty() {
        // country counts as well, so a person with only a country set is not empty.
        return StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName) && StringUtils.isBlank(country);
    }

    public static final class Builder {
        private String firstName;
        private String lastName;

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public ImtPerson build() {
            ImtPerson person = new ImtPerson();
            person.firstName = firstName;
            person.lastName = lastName;
            return person;
        }
    }
}
