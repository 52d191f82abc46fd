/*
 * Pairs each start of the retriever with one text on the main thread. A text that arrives before
 * any start is held for the next start within HOLD_MILLIS; otherwise the start waits for the next
 * text.
 */
package walletserver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Stands in for Google Play services on the phone: it hands each text of SmsDelivery to the app
 * as the SmsRetriever.SMS_RETRIEVED_ACTION broadcast with the extras SmsRetriever sets
 * (EXTRA_SMS_MESSAGE, EXTRA_STATUS = SUCCESS), on the main thread. The broadcast names
 * SmsRetriever.SEND_PERMISSION, the permission sms.SmsSourceImpl registers its receiver with.
 * Install it once with the app's context: SmsRetrieverBroadcast.install(context).
 */
public final class SmsRetrieverBroadcast implements SmsDelivery.Listener {

    /**
     * A text that reached the phone while no retriever was started waits this long for a start: the SMS
     * network's timing varies, and a cold test JVM is slower than the network stand-in's delay.
     */
    private static final long HOLD_MILLIS = 10_000;
    private static volatile SmsRetrieverBroadcast installed;

    private final Context context;
    // main thread only
    private boolean listening;
    private String held;
    private long heldAt;

    private SmsRetrieverBroadcast(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void install(Context context) {
        installed = new SmsRetrieverBroadcast(context);
        SmsDelivery.setListener(installed);
    }

    /** A start call of the retriever: it gets the next text, or the one that came just before. */
    static void started() {
        SmsRetrieverBroadcast b = installed;
        if (b != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (b.held != null && System.currentTimeMillis() - b.heldAt < HOLD_MILLIS) {
                    b.broadcast(b.held);
                    b.held = null;
                } else {
                    b.listening = true;
                }
            });
        }
    }

    @Override
    public void onSms(String msisdn, String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listening) {
                listening = false;
                broadcast(text);
            } else {
                held = text;
                heldAt = System.currentTimeMillis();
            }
        });
    }

    /**
     * Any text is broadcast here, whereas Play services only passes on texts that hold the app's
     * hash.
     */
    private void broadcast(String text) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        context.sendBroadcast(intent, SmsRetriever.SEND_PERMISSION);
    }
}
