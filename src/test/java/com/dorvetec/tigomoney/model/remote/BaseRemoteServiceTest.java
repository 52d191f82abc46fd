/*
 * Calls the real services through Retrofit against a local StatusServer and checks which ApiError2
 * code each outcome becomes. The default table maps 401 to -1, 403 to -6, 503 to -3 and 500 to -2,
 * a null argument inside the call to -5, and a refused connection to -4. Some calls override
 * single statuses and leave the rest to the table. A JSON error body supplies displayMessage,
 * while an empty or non-JSON body leaves errorWrapper null.
 */
package com.dorvetec.tigomoney.model.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvetec.tigomoney.helpers.JsonParser;
import com.dorvetec.tigomoney.model.ApiError2;
import com.dorvetec.tigomoney.model.Bill;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.model.ReferenceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The HTTP status -> app code table of BaseRemoteService and the per-call overrides of the
 * services, through the real services and Retrofit against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRemoteServiceTest {

    private static final String BODY = "{\"error\":{\"message\":\"PIN incorrecto\"}}";

    /**
     * Created in the constructor; JUnit makes a new instance for each test, so every test gets its
     * own server.
     */
    private final StatusServer server;

    public BaseRemoteServiceTest() throws Exception {
        server = new StatusServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ApiError2 error(Single<?> call) {
        return (ApiError2) call.test().assertError(ApiError2.class).errors().get(0);
    }

    private static ApiError2 error(Completable call) {
        return (ApiError2) call.test().assertError(ApiError2.class).errors().get(0);
    }

    private static <T> T json(String text, Class<T> type) {
        return JsonParser.getGson().fromJson(text, type);
    }

    private Single<?> payBill(Company company) {
        return new BillPaymentService(server).payBill(company, json("{}", ReferenceType.class),
                json("{}", Bill.class), "595981000001", 1000000, 50000, "1234");
    }

    @Test
    public void defaultTableAndErrorBody() {
        BillPaymentService bills = new BillPaymentService(server);
        int[][] table = {{401, -1}, {403, -6}, {503, -3}, {500, -2}};
        for (int[] row : table) {
            server.reply(row[0], "");
            assertEquals("HTTP " + row[0], row[1], error(bills.getCompanies()).code());
        }

        server.reply(403, BODY);
        ApiError2 withBody = error(bills.getCompanies());
        assertEquals(-6, withBody.code());
        assertEquals("PIN incorrecto", withBody.displayMessage);

        // Neither an empty body nor HTML parses as an error object, and both end with a null
        // errorWrapper and the same fixed message.
        for (String bad : new String[]{"", "<html>error</html>"}) {
            server.reply(500, bad);
            ApiError2 e = error(bills.getCompanies());
            assertEquals(-2, e.code());
            assertNull(e.errorWrapper);
            assertEquals("Empty or invalid error body", e.getMessage());
        }

        // a null argument inside the call
        assertEquals(-5, error(payBill(null)).code());
        // the server is down
        server.stop();
        // With the listener closed, the connection is refused, which becomes -4.
        assertEquals(-4, error(bills.getCompanies()).code());
    }

    @Test
    public void perCallOverrides() {
        server.reply(403, BODY);
        // Bill payment turns 403 into 1 but still parses the message from the body.
        ApiError2 bill = error(payBill(json("{}", Company.class)));
        assertEquals(1, bill.code());
        assertEquals("PIN incorrecto", bill.displayMessage);
        assertEquals(0, error(new TopUpService(server, "uid").sendTopUp(500000, "595981000002", "", "1234")).code());

        PendingTransactionService pending = new PendingTransactionService(server);
        // Completing an authorization maps 403 to 1, while declining and listing keep the default
        // -6.
        assertEquals(1, error(pending.completeTransaction("AUTH-1", "1234")).code());
        assertEquals(-6, error(pending.declineTransaction("AUTH-1")).code());
        assertEquals(-6, error(pending.getPendingTransactions()).code());

        server.reply(404, BODY);
        // Listing maps 404 to 1, and errorWrapper stays null even though the body holds a valid
        // error object.
        ApiError2 none = error(pending.getPendingTransactions());
        assertEquals(1, none.code());
        assertNull(none.errorWrapper);
        // Completing has no 404 override, so 404 falls to -2, the same code as a 500.
        assertEquals(-2, error(pending.completeTransaction("AUTH-1", "1234")).code());

        // the overrides leave every other status to the default table
        server.reply(401, "");
        assertEquals(-1, error(payBill(json("{}", Company.class))).code());
    }
}
