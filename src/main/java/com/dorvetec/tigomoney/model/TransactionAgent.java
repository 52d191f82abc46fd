/*
 * Gson-read, Parcelable agent code and name, nested under "agent" in a Transaction;
 * TransactionTypeAdapter reads and writes it through Gson's adapter for this class.
 */
package com.dorvetec.tigomoney.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The agent that asks for a pending authorization ("agent" of a Transaction).
 */
public class TransactionAgent implements Parcelable {

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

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
        // The order must match createFromParcel: code first, then name.
        dest.writeString(code);
        dest.writeString(name);
    }

    public static final Creator<TransactionAgent> CREATOR = new Creator<TransactionAgent>() {
        @Override
        public TransactionAgent createFromParcel(Parcel in) {
            // Reads code and then name back into a blank instance; null values stay null.
            TransactionAgent agent = new TransactionAgent();
            agent.code = in.readString();
            agent.name = in.readString();
            return agent;
        }

        @Override
        public TransactionAgent[] newArray(int size) {
            return new TransactionAgent[size];
        }
    };
}
