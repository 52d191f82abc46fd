/*
 * A company read by Gson and passed between screens as a Parcelable, with the reference types it
 * accepts; writeToParcel and CREATOR must keep the same field order.
 */
package com.dorvetec.tigomoney.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A bill-pay company. billAccessible false means its bills cannot be looked up, so the app makes
 * a local bill from the reference the user types.
 */
public class Company implements Parcelable {

    @SerializedName("company_code")
    private String companyCode;

    @SerializedName("company_short_name")
    private String companyShortName;

    @SerializedName("company_name")
    private String companyName;

    /**
     * A missing field reads as false.
     */
    @SerializedName("bill_accessible")
    private boolean billAccessible;

    @SerializedName("reference_types")
    private List<ReferenceType> referenceTypes;

    public String companyCode() {
        return companyCode;
    }

    public String companyShortName() {
        return companyShortName;
    }

    public String companyName() {
        return companyName;
    }

    public boolean billAccessible() {
        return billAccessible;
    }

    public List<ReferenceType> referenceTypes() {
        return referenceTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyCode);
        dest.writeString(companyShortName);
        dest.writeString(companyName);
        // The flag travels as an int, 1 or 0, and is read back as true only for 1.
        dest.writeInt(billAccessible ? 1 : 0);
        // writeTypedList also handles a null list, which createTypedArrayList then returns as
        // null; each ReferenceType is written with its own writeToParcel.
        dest.writeTypedList(referenceTypes);
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel wrote them; reordering either side
            // misreads every later field.
            Company company = new Company();
            company.companyCode = in.readString();
            company.companyShortName = in.readString();
            company.companyName = in.readString();
            company.billAccessible = in.readInt() == 1;
            company.referenceTypes = in.createTypedArrayList(ReferenceType.CREATOR);
            return company;
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
}
