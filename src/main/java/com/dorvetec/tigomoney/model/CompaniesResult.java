/*
 * Gson model of the companies answer: three named groups, each wrapping a list of Company.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The bill-pay companies in three groups.
 */
public class CompaniesResult {

    /**
     * A group missing from the JSON stays null, and so does a group's missing companies list, so
     * callers check both levels.
     */
    @SerializedName("featured")
    private Group featured;

    @SerializedName("others")
    private Group others;

    @SerializedName("recent")
    private Group recent;

    public Group featured() {
        return featured;
    }

    public Group others() {
        return others;
    }

    public Group recent() {
        return recent;
    }

    public static class Group {

        @SerializedName("companies")
        private List<Company> companies;

        public List<Company> companies() {
            return companies;
        }
    }
}
