/*
 * Parcelable payment order made once by create(), which assigns a random UUID orderId. After that
 * it changes only through builder(copyFrom), which edits a copy and returns yet another copy from
 * build(). Amount and receiver are fixed after create(); the builder can set price model, fee,
 * memo, bank and transaction id, and it keeps orderId. calculateFee and getSymbol turn a FeeItem
 * list into a fee and its display symbol. writeToParcel and CREATOR must handle the fields in the
 * same order.
 */
package com.dorvetec.tigomoney.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.model.contacts.Contact;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.UUID;

/**
 * An order on its way from an amount, donation or QR screen to the preview and the payment.
 * Amounts are in cents. Each order gets its own orderId; a builder copy keeps it.
 */
public class PaymentOrder implements Parcelable {

    private static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);

    /**
     * model is the price model sent with a transfer and the FeeItem type whose fee applies.
     */
    public enum PaymentType {
        /**
         * Send and request variants share a model string, so calculateFee picks the same FeeItem
         * for both.
         */
        ENVIO_SEND("money_send"),
        ENVIO_REQUEST("money_send"),
        GIRO_SEND("money_transfer"),
        GIRO_REQUEST("money_transfer"),
        TELETON("donation"),
        MINICARGAS_MI("topup"),
        MINICARGAS_OTROS("topup"),
        QR_TRANSACTION("qr_payment");

        public final String model;

        PaymentType(String model) {
            this.model = model;
        }
    }

    /**
     * Set only by create() and copied everywhere else, so every copy of one order shares the same
     * orderId.
     */
    private String orderId;
    private long amountCents;
    private Contact receiver;
    private PaymentType priceModel;
    private String memo;
    private long feeCents;
    private String bank;
    private String transactionId;

    private PaymentOrder() {
    }

    /**
     * Shallow copy used by builder() and build(), with receiver shared, not duplicated; a new
     * field needs a line here and in both parcel methods.
     */
    private PaymentOrder(PaymentOrder other) {
        orderId = other.orderId;
        amountCents = other.amountCents;
        receiver = other.receiver;
        priceModel = other.priceModel;
        memo = other.memo;
        feeCents = other.feeCents;
        bank = other.bank;
        transactionId = other.transactionId;
    }

    public static PaymentOrder create(long amountCents, Contact receiver, PaymentType priceModel,
                                      String memo, long feeCents) {
        // bank and transactionId stay null until they are set through the builder.
        PaymentOrder order = new PaymentOrder();
        // A fresh random UUID on each call, so two orders with identical values still differ by
        // orderId.
        order.orderId = UUID.randomUUID().toString();
        order.amountCents = amountCents;
        order.receiver = receiver;
        order.priceModel = priceModel;
        order.memo = memo;
        order.feeCents = feeCents;
        return order;
    }

    /**
     * Edits go to a copy, leaving copyFrom as it was.
     */
    public static PaymentBuilder builder(PaymentOrder copyFrom) {
        return new PaymentBuilder(new PaymentOrder(copyFrom));
    }

    /**
     * The fee of the first item whose type is the model of priceModel, in currency units: a
     * percentage item gives amount * fee / 100 rounded half up to two places (1.5 % of 20000.00
     * is 300.00), a fixed item its fee. No such item means no fee.
     */
    public static BigDecimal calculateFee(List<FeeItem> fees, PaymentType priceModel, BigDecimal amount) {
        // The first matching item wins, so a later item with the same type is ignored; an empty
        // list gives zero.
        for (FeeItem item : fees) {
            // Calling equals on the model string lets an item with a null type simply not match.
            if (priceModel.model.equals(item.type())) {
                if (item.isPercentage()) {
                    // Scale 2 with HALF_UP: 1.25 % of 10.00 is 0.125, which rounds to 0.13.
                    return amount.multiply(item.fee()).divide(ONE_HUNDRED, 2, RoundingMode.HALF_UP);
                }
                // A fixed fee is returned as given, with its own scale, and does not depend on
                // amount.
                return item.fee();
            }
        }
        // Returns BigDecimal.ZERO, never null, so callers can add or compare without a check.
        return BigDecimal.ZERO;
    }

    /**
     * "%" for a percentage fee, else the currency symbol.
     */
    public static String getSymbol(FeeItem item) {
        // Uses the same feeType test as FeeItem.isPercentage, so anything but "percent" shows the
        // currency symbol.
        return item.isPercentage() ? "%" : CurrencyFormatter.getCurrencySymbol();
    }

    public String orderId() {
        return orderId;
    }

    public long amount_cents() {
        return amountCents;
    }

    /**
     * Null for a donation.
     */
    public Contact receiver() {
        return receiver;
    }

    public PaymentType priceModel() {
        return priceModel;
    }

    public String memo() {
        return memo;
    }

    public long fee_cents() {
        return feeCents;
    }

    public String bank() {
        return bank;
    }

    public String transactionId() {
        return transactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR exactly; a Parcel stores no
        // field names, so a mismatch silently shifts values.
        dest.writeString(orderId);
        dest.writeLong(amountCents);
        dest.writeParcelable(receiver, flags);
        // The enum travels by its constant name and is restored with valueOf, so the name written
        // must still exist in PaymentType when it is read.
        dest.writeString(priceModel.name());
        dest.writeString(memo);
        dest.writeLong(feeCents);
        dest.writeString(bank);
        dest.writeString(transactionId);
    }

    public static final Creator<PaymentOrder> CREATOR = new Creator<PaymentOrder>() {
        @Override
        public PaymentOrder createFromParcel(Parcel in) {
            PaymentOrder order = new PaymentOrder();
            order.orderId = in.readString();
            order.amountCents = in.readLong();
            // Contact's class loader lets readParcelable find the Contact class; a null receiver,
            // as for a donation, round-trips as null.
            order.receiver = in.readParcelable(Contact.class.getClassLoader());
            order.priceModel = PaymentType.valueOf(in.readString());
            order.memo = in.readString();
            order.feeCents = in.readLong();
            order.bank = in.readString();
            order.transactionId = in.readString();
            return order;
        }

        @Override
        public PaymentOrder[] newArray(int size) {
            return new PaymentOrder[size];
        }
    };

    public static final class PaymentBuilder {
        private final PaymentOrder order;

        private PaymentBuilder(PaymentOrder order) {
            this.order = order;
        }

        public PaymentBuilder priceModel(PaymentType priceModel) {
            order.priceModel = priceModel;
            return this;
        }

        /**
         * Stored as given. calculateFee returns currency units, so the value passed here must
         * already be in cents; for example, a fee of 300.00 becomes 30000.
         */
        public PaymentBuilder fee_cents(long feeCents) {
            order.feeCents = feeCents;
            return this;
        }

        public PaymentBuilder memo(String memo) {
            order.memo = memo;
            return this;
        }

        public PaymentBuilder bank(String bank) {
            order.bank = bank;
            return this;
        }

        public PaymentBuilder transactionId(String transactionId) {
            order.transactionId = transactionId;
            return this;
        }

        /**
         * Returns a copy, so further setter calls on this builder do not change orders already
         * built.
         */
        public PaymentOrder build() {
            return new PaymentOrder(order);
        }
    }
}
