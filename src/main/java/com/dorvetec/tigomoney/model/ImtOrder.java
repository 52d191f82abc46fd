/*
 * Remittance order that Gson reads through its annotated fields or the app assembles through
 * Builder. builder() starts from an empty order and toBuilder() from a copy of an existing one.
 * Each setter writes into the builder's private draft, and build() returns a fresh copy of that
 * draft, so later setter calls never change an order already built. All copies are shallow, so
 * sender and receiver objects are shared between orders.
 */
package com.dorvetec.tigomoney.model;

import com.dorvetec.tigomoney.data.model.ImtPerson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A remittance order. Amounts are in cents; fee is null when the provider states none.
 */
public class ImtOrder implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("status")
    private String status;

    @SerializedName("local_amount")
    private Long localAmount;

    @SerializedName("local_currency")
    private String localCurrency;

    @SerializedName("original_amount")
    private Long originalAmount;

    @SerializedName("original_currency")
    private String originalCurrency;

    @SerializedName("fee")
    private Long fee;

    @SerializedName("sender")
    private ImtPerson sender;

    @SerializedName("receiver")
    private ImtPerson receiver;

    /**
     * Gson calls this no-argument constructor when reading, and builder() starts from it, so every
     * field begins as null.
     */
    private ImtOrder() {
    }

    /**
     * Field-by-field shallow copy used by both toBuilder() and build(); a new field must be added
     * here, or every copy will drop it.
     */
    private ImtOrder(ImtOrder other) {
        id = other.id;
        status = other.status;
        localAmount = other.localAmount;
        localCurrency = other.localCurrency;
        originalAmount = other.originalAmount;
        originalCurrency = other.originalCurrency;
        fee = other.fee;
        sender = other.sender;
        receiver = other.receiver;
    }

    public static Builder builder() {
        return new Builder(new ImtOrder());
    }

    /**
     * Because it starts from a copy, edits through the builder leave this order untouched:
     * order.toBuilder().status(s).build() yields a second order while order keeps its old status.
     */
    public Builder toBuilder() {
        return new Builder(new ImtOrder(this));
    }

    public String id() {
        return id;
    }

    public String status() {
        return status;
    }

    public Long localAmount() {
        return localAmount;
    }

    public String localCurrency() {
        return localCurrency;
    }

    public Long originalAmount() {
        return originalAmount;
    }

    public String originalCurrency() {
        return originalCurrency;
    }

    /**
     * The Builder has no setter for fee, so a fee comes only from JSON or from the order that
     * toBuilder() copied.
     */
    public Long fee() {
        return fee;
    }

    public ImtPerson sender() {
        return sender;
    }

    public ImtPerson receiver() {
        return receiver;
    }

    public static final class Builder {
        private final ImtOrder order;

        private Builder(ImtOrder order) {
            this.order = order;
        }

        public Builder id(String id) {
            order.id = id;
            return this;
        }

        public Builder status(String status) {
            order.status = status;
            return this;
        }

        public Builder localAmount(Long localAmount) {
            order.localAmount = localAmount;
            return this;
        }

        public Builder localCurrency(String localCurrency) {
            order.localCurrency = localCurrency;
            return this;
        }

        public Builder originalAmount(Long originalAmount) {
            order.originalAmount = originalAmount;
            return this;
        }

        public Builder originalCurrency(String originalCurrency) {
            order.originalCurrency = originalCurrency;
            return this;
        }

        public Builder sender(ImtPerson sender) {
            order.sender = sender;
            return this;
        }

        public Builder receiver(ImtPerson receiver) {
            order.receiver = receiver;
            return this;
        }

        /**
         * Copies the draft instead of returning it, so the builder can be reused and each build()
         * gives an independent order.
         */
        public ImtOrder build() {
            return new ImtOrder(order);
        }
    }
}
