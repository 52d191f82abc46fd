/*
 * Wraps the tracker from TrackerProvider in static calls: each track method turns its arguments
 * into one named event whose properties are key/value pairs, and hands that event to the tracker.
 * Most methods go through send, which builds an EventBuilder, puts the pairs in argument order and
 * sends it. trackScreen and trackWithProperties use the tracker or a builder directly. The tracker
 * is looked up again on every call, so each event goes to whatever TrackerProvider returns at that
 * moment.
 */
package com.dorvetec.tigomoney.analytics;

import android.content.Context;

import com.dorvetec.tigomoney.helpers.TrackerProvider;
import com.dorvetec.tigomoney.model.PaymentOrder;

import java.util.Map;

import timber.log.Timber;

/**
 * Static entry to the app's event tracker (TrackerProvider) for the screens. Each named method
 * records one event with the values it is given; no analytics service is contacted.
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * Only writes a debug log line; it sets no state, so no other method depends on it having run.
     */
    public static void initSegment(Context context) {
        Timber.tag("Analytics").d("events are recorded locally");
    }

    /**
     * Returns a builder that has not been sent; the caller adds properties and must call send()
     * for the event to be recorded.
     */
    public static EventBuilder newEventBuilder(Context context, String event) {
        return new EventBuilder(TrackerProvider.getTracker(), event);
    }

    public static EventBuilder event(Context context, String event) {
        return newEventBuilder(context, event);
    }

    public static void trackEvent(Context context, String event) {
        send(event);
    }

    /**
     * Records the tracker's own screen event, named Screen viewed with the screen under "screen",
     * rather than an event named after the screen.
     */
    public static void trackScreen(Context context, String screen) {
        TrackerProvider.getTracker().trackScreen(screen);
    }

    public static void trackEventWithUrl(Context context, String event, String url) {
        send(event, "url", url);
    }

    public static void trackError(Context context, String event, String error) {
        send(event, "error", error);
    }

    /**
     * Copies the entries in the map's own iteration order, so the map must not be null; an empty
     * map gives an event with no properties.
     */
    public static void trackWithProperties(Context context, String event, Map<String, String> properties) {
        EventBuilder builder = newEventBuilder(context, event);
        for (Map.Entry<String, String> property : properties.entrySet()) {
            builder.put(property.getKey(), property.getValue());
        }
        builder.send();
    }

    public static void trackProductListViewed(Context context, String list, String products, String extra) {
        send("Product List Viewed", "list", list, "products", products, "extra", extra);
    }

    public static void trackProductClicked(Context context, String product, String category, String brand,
                                           String variant, String price, String currency, String position) {
        send("Product Clicked", "product", product, "category", category, "brand", brand,
                "variant", variant, "price", price, "currency", currency, "position", position);
    }

    /**
     * order must not be null because its getters are read; orderId, amount_cents and fee_cents are
     * stored under order_id, amount and fee.
     */
    public static void trackTransaction(Context context, String event, PaymentOrder order) {
        send(event, "order_id", order.orderId(), "amount", order.amount_cents(), "fee", order.fee_cents());
    }

    public static void trackSetReasonCompleted(Context context, String orderId, String wallet, String type,
                                               String subtype, String currency, boolean reasonSet, String msisdn,
                                               String fee, String amount, String memo) {
        // reasonSet is boxed to a Boolean, so this event carries a boolean value under reason_set
        // while the other values are strings.
        send("Set Reason Completed", "order_id", orderId, "wallet", wallet, "type", type, "subtype", subtype,
                "currency", currency, "reason_set", reasonSet, "msisdn", msisdn, "fee", fee, "amount", amount,
                "memo", memo);
    }

    public static void trackTransactionAmountCompleted(Context context, String orderId, String wallet, String type,
                                                       String currency, String msisdn, String extra, String fee,
                                                       String amount, String memo) {
        send("Transaction Amount Completed", "order_id", orderId, "wallet", wallet, "type", type,
                "currency", currency, "msisdn", msisdn, "extra", extra, "fee", fee, "amount", amount, "memo", memo);
    }

    public static void trackDestinationDetailsLoaded(Context context, String wallet, String action,
                                                     String recipientType, String currency) {
        send("Destination Details Loaded", "wallet", wallet, "action", action, "recipient_type", recipientType,
                "currency", currency);
    }

    public static void trackDestinationContactSelected(Context context, String wallet, String action,
                                                       String recipientType, String currency, String account,
                                                       String msisdn) {
        send("Destination Contact Selected", "wallet", wallet, "action", action, "recipient_type", recipientType,
                "currency", currency, "account", account, "msisdn", msisdn);
    }

    public static void trackQrExpired(Context context, String qrId, String expiration, String message) {
        send("QR Expired", "qr_id", qrId, "expiration", expiration, "message", message);
    }

    /**
     * Here the event name is the last parameter, and payerMsisdn and receiverMsisdn are stored
     * under payer and receiver.
     */
    public static void trackPaymentRequest(Context context, String orderId, String wallet, String journey,
                                           String currency, String name, String payerMsisdn, String receiverMsisdn,
                                           String expiration, String fee, String amount, String memo, String event) {
        send(event, "order_id", orderId, "wallet", wallet, "journey", journey, "currency", currency, "name", name,
                "payer", payerMsisdn, "receiver", receiverMsisdn, "expiration", expiration, "fee", fee,
                "amount", amount, "memo", memo);
    }

    public static void trackTransactionFailed(Context context, String event, String orderId, String wallet,
                                              String journey, String currency, String account, String fee,
                                              String amount, String reason, String code, String message) {
        // code and message are stored under error_id and error_message, not under their parameter
        // names.
        send(event, "order_id", orderId, "wallet", wallet, "journey", journey, "currency", currency,
                "account", account, "fee", fee, "amount", amount, "reason", reason, "error_id", code,
                "error_message", message);
    }

    public static void trackCheckoutDetailsStarted(Context context, String amount, String reason, String expiration,
                                                   String extra, String account, String recipientType, String name,
                                                   String wallet, String journey, String currency) {
        send("Checkout Details Started", "amount", amount, "reason", reason, "expiration", expiration,
                "extra", extra, "account", account, "recipient_type", recipientType, "name", name,
                "wallet", wallet, "journey", journey, "currency", currency);
    }

    /**
     * keysAndValues alternates key and value: each key sits at an even index and must be a String,
     * or the cast throws ClassCastException, and its value follows it. The loop stops when no
     * value follows, so an odd trailing key is dropped; for example, ("a", 1, "b") records only
     * a=1. A null value is stored as null. If a key is put twice, it keeps its first position and
     * takes the later value.
     */
    private static void send(String event, Object... keysAndValues) {
        EventBuilder builder = new EventBuilder(TrackerProvider.getTracker(), event);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            builder.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        builder.send();
    }

    /**
     * Gives the screens a builder type under Analytics; its constructor is package-private, so
     * code outside the package gets one only from newEventBuilder or event.
     */
    public static class EventBuilder extends EventTracker.EventBuilder {
        EventBuilder(EventTracker tracker, String name) {
            super(tracker, name);
        }
    }
}
