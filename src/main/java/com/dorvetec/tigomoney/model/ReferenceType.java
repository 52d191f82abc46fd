/*
 * Gson-read, Parcelable reference type with id, code and name, parceled as three strings in a
 * fixed order.
 */
package com.dorvetec.tigomoney.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * How a company identifies a bill (for example by contract number).
 */
public class ReferenceType implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    public String id() {
        return id;
    }

    public String code() {
        return code;
    }

    public String name() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These three writes must keep the order of the three reads in createFromParcel; since all
        // are strings, a swap would not fail, it would only mix up the values.
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
    }

    public static final Creator<ReferenceType> CREATOR = new Creator<ReferenceType>() {
        @Override
        public ReferenceType createFromParcel(Parcel in) {
            // Fills a blank instance through the implicit constructor; null strings round-trip as
            // null.
            ReferenceType type = new ReferenceType();
            type.id = in.readString();
            type.code = in.readString();
            type.name = in.readString();
            return type;
        }

        @Override
        public ReferenceType[] newArray(int size) {
            return new ReferenceType[size];
        }
    };
}
