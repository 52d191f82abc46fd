/*
 * Wraps the other party's raw number, name and thumbnail URI and derives display text from them on
 * each call. A blank name makes every display helper fall back to the national-format number, and
 * the initials come out empty. Instances are immutable and travel between Android components as a
 * Parcelable, whose write order must match the read order in CREATOR.
 */
package com.dorvetec.tigomoney.model.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvetec.tigomoney.helpers.JuvoPhone;
import com.dorvetec.tigomoney.helpers.StringUtils;

/**
 * The other side of a payment: a phone number with an optional name and photo thumbnail URI.
 */
public class Contact implements Parcelable {

    /**
     * Kept exactly as given; msisdn and the display helpers reformat it on every call and never
     * store a normalized copy.
     */
    private final String number;
    private final String name;
    private final String thumbUri;

    public Contact(String number, String name, String thumbUri) {
        this.number = number;
        this.name = name;
        this.thumbUri = thumbUri;
    }

    /**
     * The number as given.
     */
    public String phoneNumber() {
        return number;
    }

    public String name() {
        return name;
    }

    /**
     * The number's digits in international form, e.g. "0981 123 456" gives "595981123456".
     */
    public String msisdn() {
        return JuvoPhone.toInternationalNumber(number);
    }

    public boolean hasName() {
        return !StringUtils.isBlank(name);
    }

    /**
     * The name, or the national number when there is none.
     */
    public String displayInfo() {
        return hasName() ? name : JuvoPhone.toNationalFormat(number);
    }

    /**
     * First line of a two-line display: the same as displayInfo.
     */
    public String splitName() {
        return displayInfo();
    }

    /**
     * Second line of a two-line display: the national number under a name, empty otherwise.
     */
    public String splitNumber() {
        // Returns an empty string, not null, so a second line bound to it shows nothing when the
        // first line already holds the number.
        return hasName() ? JuvoPhone.toNationalFormat(number) : "";
    }

    public boolean hasThumbUri() {
        return !StringUtils.isBlank(thumbUri);
    }

    public String thumbUriStr() {
        return thumbUri;
    }

    /**
     * First letters of the first two words of the name, upper case: "juan perez" gives "JP".
     */
    public String getInitials() {
        StringBuilder initials = new StringBuilder();
        if (hasName()) {
            // Trimming first keeps a leading space from producing an empty first element, whose
            // charAt(0) would throw; splitting on runs of whitespace keeps double spaces from
            // doing the same.
            for (String word : name.trim().split("\\s+")) {
                initials.append(Character.toUpperCase(word.charAt(0)));
                // Stops after two letters: "maria del carmen" gives "MD". A one-word name gives
                // one letter.
                if (initials.length() == 2) {
                    break;
                }
            }
        }
        return initials.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as number, name, thumbUri; CREATOR reads them back in this same order.
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(thumbUri);
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads fill number, name and
            // thumbUri in the order they were written.
            return new Contact(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
