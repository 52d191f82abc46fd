/*
 * Drives the bill-payment, top-up and pending-authorization repositories over their real services
 * against a local StatusServer. It checks which ApiException code and message each HTTP reply
 * becomes on the way to the screens. Each test gets a fresh server with the network marked offline
 * and stops it afterwards. The last step stops the server early, so that call cannot connect. All
 * work runs on the trampoline scheduler, so each call's outcome is settled by the time test()
 * returns.
 */
package com.dorvetec.tigomoney.data.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvetec.tigomoney.domain.service.PendingTransactionService.RefreshReason;
import com.dorvetec.tigomoney.helpers.JsonParser;
import com.dorvetec.tigomoney.helpers.TrackerProvider;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.model.Bill;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.model.ReferenceType;
import com.dorvetec.tigomoney.model.Transaction;
import com.dorvetec.tigomoney.model.remote.BillPaymentService;
import com.dorvetec.tigomoney.model.remote.PendingTransactionService;
import com.dorvetec.tigomoney.model.remote.StatusServer;
import com.dorvetec.tigomoney.model.remote.TopUpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * What the screens receive: the repositories over the real services turn the services' codes
 * into ApiException codes (kept, collapsed or remapped per call) with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRepositoryTest {

    /**
     * Trampoline runs each task on the calling thread, so subscribe and observe both finish
     * synchronously and test() already holds the error.
     */
    private static final Scheduler NOW = Schedulers.trampoline();
    private StatusServer server;

    @Before
    public void start() throws Exception {
        // Offline, refreshToken hands back the stored token without a request, so each call
        // below reaches its service; the services still talk to the local server.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server = new StatusServer();
    }

    @After
    public void stop() {
        // StatusServer ignores a second stop, so this runs harmlessly after a test that already
        // stopped the server.
        server.stop();
    }

    /**
     * Fails the test unless the call ends in an ApiException, and returns that first error so its
     * code and message can be checked.
     */
    private static ApiException error(Single<?> call) {
        return (ApiException) call.test().assertError(ApiException.class).errors().get(0);
    }

    private static ApiException error(Completable call) {
        return (ApiException) call.test().assertError(ApiException.class).errors().get(0);
    }

    /**
     * All the payment's objects come from empty JSON or an empty builder, so only the server's
     * reply decides how the call ends.
     */
    private Single<?> payBill() {
        BillPayRepository bills = new BillPayRepository(NOW, NOW, new BillPaymentService(server), null,
                TrackerProvider.getTracker());
        return bills.payBill(JsonParser.getGson().fromJson("{}", Company.class),
                JsonParser.getGson().fromJson("{}", ReferenceType.class), Bill.builder().build(),
                "595981000001", 1000000, 50000, "1234");
    }

    @Test
    public void serviceCodesBecomeScreenCodes() {
        // kept as they are
        int[][] kept = {{401, -1}, {503, -3}, {500, -2}};
        // 401, 503 and 500 pass through the repository unchanged: -1, -3 and -2, the same codes as
        // the service's default table.
        for (int[] row : kept) {
            server.reply(row[0], "");
            assertEquals("HTTP " + row[0], row[1], error(payBill()).code());
        }

        // bill payment: a refused security code reaches the screen with the server's message
        server.reply(403, "{\"error\":{\"message\":\"Código de seguridad incorrecto\"}}");
        ApiException refused = error(payBill());
        // The service turns a bill-payment 403 into 1, and the repository keeps that code together
        // with the message parsed from the body.
        assertEquals(1, refused.code());
        assertEquals("Código de seguridad incorrecto", refused.displayMessage);

        TopUpRepositoryImpl topUps = new TopUpRepositoryImpl(NOW, NOW, new TopUpService(server, "uid"),
                null, TrackerProvider.getTracker());
        // The 403 reply set above is still active; the top-up service maps it to 0, and the
        // repository keeps that code.
        assertEquals(0, error(topUps.sendTransaction(500000, "595981000002", "1234")).code());

        PendingTransactionRepository pending = new PendingTransactionRepository(NOW, NOW,
                new PendingTransactionService(server), null, TrackerProvider.getTracker());
        // The 403 reply set above still answers both the approval and the rejection of this
        // authorization.
        Transaction auth = JsonParser.getGson().fromJson("{\"msisdn\":\"595981000001\",\"currency\":\"PYG\","
                + "\"amount\":5000000,\"fee\":50000,\"type\":\"cash_out\",\"transaction_id\":\"AUTH-1\","
                + "\"created_at\":\"2024-03-01T10:00:00\",\"agent\":{\"code\":\"A1\",\"name\":\"Agente\"}}",
                Transaction.class);
        // approval: the service's 1 (403) is shown as a wrong code, 0
        assertEquals(0, error(pending.approveTransaction(auth, "1234")).code());
        // Rejection has no override, so 403 stays at the default -6.
        assertEquals(-6, error(pending.rejectTransaction(auth)).code());

        // no pending authorization (404) -> 1, the "nothing pending" answer
        server.reply(404, "");
        // The fetch of pending authorizations has its own 404 mapping in the service, and the
        // repository passes it through as 1.
        assertEquals(1, error(pending.getPendingTransaction(RefreshReason.MANUAL_REFRESH)).code());

        // With the listener closed, the request cannot connect; the service reports that as -4 and
        // the repository keeps it.
        server.stop();
        assertEquals(-4, error(payBill()).code());
    }
}
