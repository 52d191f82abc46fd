/*
 * Gson-read fee rule that is matched to a payment by its type and applied as a percentage or a
 * fixed amount by PaymentOrder.calculateFee.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * A fee rule: type is the price model it applies to ("money_send", "money_transfer", "topup"...).
 * fee is a percentage of the amount when feeType is "percent", otherwise a fixed amount in
 * currency units (not cents). PaymentOrder.calculateFee applies it.
 */
public class FeeItem {

    public static final String PERCENT = "percent";

    @SerializedName("type")
    private String type;

    @SerializedName("fee")
    private BigDecimal fee;

    @SerializedName("fee_type")
    private String feeType;

    public String type() {
        return type;
    }

    public BigDecimal fee() {
        return fee;
    }

    /**
     * Any feeType other than exactly "percent", including null or a different case, counts as a
     * fixed fee.
     */
    public boolean isPercentage() {
        return PERCENT.equals(feeType);
    }
}
