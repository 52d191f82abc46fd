/*
 * Records the last text per number and, when a listener is set, schedules its delivery on one
 * daemon thread 300 ms later; with no listener a text is only recorded.
 */
package walletserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the carrier's SMS network: the wallet server hands it each text it sends (msisdn,
 * text). It keeps the last text per number (for tests) and, after a short delivery delay, hands it
 * to the listener, which plays the phone's side (SmsRetrieverBroadcast under Robolectric).
 */
public final class SmsDelivery {

    public interface Listener {
        void onSms(String msisdn, String text);
    }

    private static final Map<String, String> LAST = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService NETWORK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sms-delivery");
        t.setDaemon(true);
        return t;
    });
    private static volatile Listener listener;
    /** Time between the server sending a text and the phone receiving it. */
    private static final long DELAY_MILLIS = 300;

    private SmsDelivery() {
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    /** The last text sent to msisdn (international form, e.g. 595981000001), or null. */
    public static String lastSms(String msisdn) {
        return LAST.get(msisdn);
    }

    static void send(String msisdn, String text) {
        LAST.put(msisdn, text);
        Listener l = listener;
        if (l != null) {
            NETWORK.schedule(() -> l.onSms(msisdn, text), DELAY_MILLIS, TimeUnit.MILLISECONDS);
        }
    }
}
