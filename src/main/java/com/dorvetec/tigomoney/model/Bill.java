/*
 * A bill read from the server by Gson or assembled through Builder, and passed between screens as
 * a Parcelable. Builder edits a private copy and build returns yet another copy, so one builder
 * can produce several bills and a built bill never changes through it. All nine fields must appear
 * in the copy constructor, and in the same order in writeToParcel and createFromParcel.
 */
package com.dorvetec.tigomoney.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A bill of a company; amount in cents. A bill made on the device has the transaction id
 * "LOCAL_DEFINED_BILL".
 */
public class Bill implements Parcelable {

    @SerializedName("reference_number")
    private String referenceNumber;

    @SerializedName("display_order")
    private int displayOrder;

    @SerializedName("currency")
    private String currency;

    @SerializedName("transaction_id")
    private String transactionId;

    @SerializedName("reference_id")
    private String referenceId;

    @SerializedName("reference_code")
    private String referenceCode;

    @SerializedName("amount")
    private long amount;

    @SerializedName("bill_company_code")
    private String billCompanyCode;

    @SerializedName("account_number")
    private String accountNumber;

    private Bill() {
    }

    /**
     * Copies field by field; strings are immutable, so sharing them keeps the copy independent.
     */
    private Bill(Bill other) {
        referenceNumber = other.referenceNumber;
        displayOrder = other.displayOrder;
        currency = other.currency;
        transactionId = other.transactionId;
        referenceId = other.referenceId;
        referenceCode = other.referenceCode;
        amount = other.amount;
        billCompanyCode = other.billCompanyCode;
        accountNumber = other.accountNumber;
    }

    public static Builder builder() {
        // Fields without a setter (displayOrder, billCompanyCode, accountNumber) stay 0 or null in
        // bills from this builder.
        return new Builder(new Bill());
    }

    public static Builder builder(Bill copyFrom) {
        // Starts from a copy, so edits through the builder leave copyFrom as it was; fields
        // without a setter keep the copied values.
        return new Builder(new Bill(copyFrom));
    }

    public String referenceNumber() {
        return referenceNumber;
    }

    public int displayOrder() {
        return displayOrder;
    }

    public String currency() {
        return currency;
    }

    public String transactionId() {
        return transactionId;
    }

    public long amount() {
        return amount;
    }

    public String billCompanyCode() {
        return billCompanyCode;
    }

    public String accountNumber() {
        return accountNumber;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the read order in CREATOR; changing one side without the other makes
        // every later field read the wrong values.
        dest.writeString(referenceNumber);
        dest.writeInt(displayOrder);
        dest.writeString(currency);
        dest.writeString(transactionId);
        dest.writeString(referenceId);
        dest.writeString(referenceCode);
        dest.writeLong(amount);
        dest.writeString(billCompanyCode);
        dest.writeString(accountNumber);
    }

    /**
     * Recreates a Bill by reading fields in the order writeToParcel wrote them; nulls written by
     * writeString come back as null.
     */
    public static final Creator<Bill> CREATOR = new Creator<Bill>() {
        @Override
        public Bill createFromParcel(Parcel in) {
            Bill bill = new Bill();
            bill.referenceNumber = in.readString();
            bill.displayOrder = in.readInt();
            bill.currency = in.readString();
            bill.transactionId = in.readString();
            bill.referenceId = in.readString();
            bill.referenceCode = in.readString();
            bill.amount = in.readLong();
            bill.billCompanyCode = in.readString();
            bill.accountNumber = in.readString();
            return bill;
        }

        @Override
        public Bill[] newArray(int size) {
            return new Bill[size];
        }
    };

    public static final class Builder {
        private final Bill bill;

        private Builder(Bill bill) {
            this.bill = bill;
        }

        public Builder setReferenceNumber(String referenceNumber) {
            bill.referenceNumber = referenceNumber;
            return this;
        }

        public Builder setCurrency(String currency) {
            bill.currency = currency;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            bill.transactionId = transactionId;
            return this;
        }

        public Builder setReferenceId(String referenceId) {
            bill.referenceId = referenceId;
            return this;
        }

        public Builder setAmount(long amount) {
            // In cents, like amount(): 25000 is 250.00.
            bill.amount = amount;
            return this;
        }

        public Builder setReferenceCode(String referenceCode) {
            bill.referenceCode = referenceCode;
            return this;
        }

        public Bill build() {
            // Returns a copy, so later setter calls on this builder do not reach bills already
            // built.
            return new Bill(bill);
        }
    }
}
