/*
 * Parcelable, Gson-read QR payment request passed between screens. Gson fills the annotated fields
 * from JSON. writeToParcel and CREATOR copy all nine fields in one fixed order, so a result
 * survives being placed in an Intent or a Bundle.
 */
package com.dorvetec.tigomoney.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A QR payment request, read from the QR text (JSON) or returned by the QR calls. amount and fee
 * are in cents; an amount of 0 lets the payer type one.
 */
public class QrResult implements Parcelable {

    @SerializedName("qr_id")
    private String qrId;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("account")
    private String account;

    /**
     * Because the field is primitive, a missing amount reads as 0, which is the same as an open
     * amount that the payer types.
     */
    @SerializedName("amount")
    private long amount;

    /**
     * Unlike amount, fee is a double, so parceling uses writeDouble and readDouble for it.
     */
    @SerializedName("fee")
    private double fee;

    @SerializedName("reason")
    private String reason;

    @SerializedName("bank")
    private String bank;

    @SerializedName("expiration_date")
    private String expirationDate;

    public String qrId() {
        return qrId;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    /**
     * The receiver's number, in national format.
     */
    public String account() {
        return account;
    }

    public long amount() {
        return amount;
    }

    public double fee() {
        return fee;
    }

    public String reason() {
        return reason;
    }

    public String bank() {
        return bank;
    }

    public String expirationDate() {
        return expirationDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel exactly; a Parcel stores no names, so
        // swapping two string fields silently swaps their values.
        dest.writeString(qrId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(account);
        dest.writeLong(amount);
        dest.writeDouble(fee);
        dest.writeString(reason);
        dest.writeString(bank);
        dest.writeString(expirationDate);
    }

    public static final Creator<QrResult> CREATOR = new Creator<QrResult>() {
        @Override
        public QrResult createFromParcel(Parcel in) {
            // Built through the implicit no-argument constructor and filled in the same order that
            // writeToParcel wrote.
            QrResult result = new QrResult();
            result.qrId = in.readString();
            result.id = in.readString();
            result.name = in.readString();
            result.account = in.readString();
            result.amount = in.readLong();
            result.fee = in.readDouble();
            result.reason = in.readString();
            result.bank = in.readString();
            result.expirationDate = in.readString();
            return result;
        }

        @Override
        public QrResult[] newArray(int size) {
            // Required by the Parcelable contract for creating typed arrays.
            return new QrResult[size];
        }
    };
}
