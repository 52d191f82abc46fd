/*
 * Replays the home screen's money jobs the way a logged-in user does, from balance to history.
 * Each step taps a view and idles the main looper, then waits in Phone.until for the next screen,
 * list or dialog. Results are checked on screen and against the wallet server, either through its
 * balance accessor or through requests made as another phone with its own token. Security codes
 * arrive as the server's SMS and are filled into the dialog by the app; the test only confirms
 * them. Balances are in cents: the first customer starts at 50_000_000 (₲500.000) and the second
 * at 800_000 (₲8.000).
 */
package com.dorvetec.tigomoney.ui.home;

import static com.dorvetec.tigomoney.FreshProcessApp.server;
import static com.dorvetec.tigomoney.Phone.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.Phone;
import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.ui.main.ContactPickerFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import walletserver.SmsDelivery;

/** The home screen's jobs from balance to history, run as a user runs them after logging in, against the wallet server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The first two constants are the seeded customers the tests log in as; the third is the
     * account that receives donations.
     */
    private static final String ANA = "595981000001";
    private static final String CARLOS = "595981000002";
    private static final String TELETON = "595981999999";

    @After
    public void phoneContactsBack() {
        // requestMoneyFromAContact points contacts.data at a temporary file; clearing the property
        // after every test gives later tests the default contacts again.
        System.clearProperty("contacts.data");
    }

    /** Ana logged in; the pending cash-out the app shows at start is left for later (Back). */
    private static HomeActivity anaHome() {
        return Phone.homeLeavingPending(ANA, "1234");
    }

    /** The launcher's balance line (the launcher may be under a pending authorization). */
    private static String balanceShown(HomeActivity home) {
        // Looks through all fragments, not only the one shown, because a pending authorization can
        // cover the launcher. It returns null while no launcher has a view yet, which the waits
        // treat as not yet there.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LauncherFrag && f.getView() != null) return text(f.getView(), R.id.balance_text);
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap, and the frame after it (taps come one frame apart at least). */
    private static void click(Fragment screen, int id) {
        // Idling runs what the click posted, so the next step reads views that already reflect the
        // tap.
        screen.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(ListView list, int position) {
        // Calls the item-click listener with a freshly built row view, as a tap on that row would,
        // and passes the position as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The latest dialog once it shows, with its texts. */
    private static List<String> dialogShowing(Class<? extends Dialog> type) {
        // Polls until the newest dialog is of the given type and showing, then collects every text
        // in its window.
        Phone.until("a " + type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Waits until the latest dialog shows a text containing the given one. */
    private static void dialogSays(String text) {
        // Matches by substring, so a multi-line dialog can be checked by its first line or by any
        // one line.
        Phone.until("a dialog saying " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
    }

    /** The rows of a list as the user reads them (texts of each row view). */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row view is built fresh from the adapter, so rows beyond the screen are read
            // too. Its texts are joined with spaces, for example "₲5.000" for a top-up amount row.
            out.add(String.join(" ", rowTexts(list.getAdapter().getView(i, null, list), new ArrayList<>())));
        }
        return out;
    }

    private static List<String> rowTexts(View v, List<String> out) {
        // Hidden views and everything under them are skipped, so only what the user could read
        // counts; empty TextViews add nothing.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) rowTexts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The list of the screen shown, once it has the given number of rows. */
    private static ListView listOf(HomeActivity home, Class<? extends Fragment> type, int id, int count) {
        // Waits for both the screen type and the exact row count, so the returned list is never
        // read while it is still filling.
        Phone.until(count + " rows", () -> type.isInstance(screen(home))
                && ((ListView) screen(home).getView().findViewById(id)).getCount() == count);
        return screen(home).getView().findViewById(id);
    }

    /** The security code dialog over host: the app reads the server's SMS into it, the user confirms it. */
    private static void confirmSecurityCode(Fragment host, String msisdn) {
        Phone.until("the security code", () -> {
            // The wait ends only when three things hold: the dialog has a view, the last SMS to
            // that number is a security-code message, and the field already holds the SMS's first
            // six characters.
            Fragment dialog = host.getChildFragmentManager().findFragmentByTag(SecurityCodeDialog.dialogTag());
            String sms = SmsDelivery.lastSms(msisdn);
            return dialog != null && dialog.getView() != null && sms != null && sms.contains("codigo de seguridad")
                    && text(dialog.getView(), R.id.security_code_field).equals(sms.substring(0, 6));
        });
        // The dialog is looked up again because the wait above only checked it; the tap confirms
        // the code the app filled in.
        click(host.getChildFragmentManager().findFragmentByTag(SecurityCodeDialog.dialogTag()), R.id.security_code_confirm);
    }

    /** Contact picker: waits for the phone's contacts, types the query and picks the first entry. */
    private static void pickContact(HomeActivity home, String query) {
        Phone.until("the contacts", () -> screen(home) instanceof ContactPickerFragment
                && ((ListView) screen(home).getView().findViewById(R.id.contact_list)).getCount() > 1);
        View picker = screen(home).getView();
        ((EditText) picker.findViewById(R.id.search_field)).setText(query);
        // Always takes row 0 after filtering, so the query must put the wanted contact first.
        pick(picker.findViewById(R.id.contact_list), 0);
    }

    private static void enterAmount(HomeActivity home, String amount) {
        Phone.until("the amount screen", () -> screen(home) instanceof AmountFrag
                && screen(home).getView().findViewById(R.id.amount_continue).isEnabled());
        ((EditText) screen(home).getView().findViewById(R.id.amount_field)).setText(amount);
        click(screen(home), R.id.amount_continue);
        // Continuing leads to the summary screen, where the tests read the fees and totals.
        Phone.until("the summary", () -> screen(home) instanceof PreviewFrag);
    }

    /** Another customer's phone, straight to the server: "POST token" then the call; returns the answer. */
    private static String otherPhone(String msisdn, String pin, String method, String path, String form) throws IOException {
        // Gets a fresh token for that customer and sends a form-encoded request with it directly
        // to the server, without going through the app.
        return Phone.call(method, path, Phone.token(msisdn, pin), msisdn, "application/x-www-form-urlencoded", form);
    }

    /**
     * The second customer opens at ₲8.000 with the low-balance banner showing. A transfer made
     * outside the app only shows after a tap on refresh.
     */
    @Test
    public void balanceRefreshAndLowBalanceBanner() throws IOException {
        HomeActivity home = (HomeActivity) Phone.loginAs(CARLOS, "4321");
        View launcher = screen(home).getView();
        Phone.until("the balance", () -> "₲8.000".equals(balanceShown(home)));
        assertTrue(launcher.findViewById(R.id.home_balance_banner).isShown());

        // 2000000 cents is ₲20.000, and the receiver gets all of it: 800_000 + 2_000_000 =
        // 2_800_000, shown as ₲28.000.
        otherPhone(ANA, "1234", "POST", "transfers", "amount_cents=2000000&account=" + CARLOS + "&price_model=money_send");
        click(screen(home), R.id.refresh_imgbutton);
        Phone.until("the new balance", () -> "₲28.000".equals(balanceShown(home)));
        assertEquals(2_800_000, server().balance(CARLOS));
        assertFalse(launcher.findViewById(R.id.home_balance_banner).isShown());
    }

    /**
     * Approving the agent's ₲50.000 cash-out takes 5_050_000 cents, the 5_000_000 amount plus
     * 50_000 of fee. That leaves 44_950_000, shown as ₲449.500.
     */
    @Test
    public void pendingAuthorizationApproved() {
        HomeActivity home = (HomeActivity) Phone.loginAs(ANA, "1234");
        Phone.until("the pending authorization", () -> screen(home) instanceof PendingFrag);
        Fragment pending = screen(home);
        assertEquals("Agente Centro solicita autorizar ₲50.000", text(pending.getView(), R.id.pending_detail));
        click(pending, R.id.pending_approve);
        confirmSecurityCode(pending, ANA);
        Phone.until("the launcher", () -> screen(home) instanceof LauncherFrag);
        // The server's balance is checked at once, while the launcher's text is waited for, since
        // it updates after the screen changes.
        assertEquals(50_000_000 - 5_050_000, server().balance(ANA));
        Phone.until("the balance after", () -> "₲449.500".equals(balanceShown(home)));
    }

    /**
     * Rejecting moves no money, and a manual refresh then finds nothing pending.
     */
    @Test
    public void pendingAuthorizationDeclinedThenNonePending() {
        HomeActivity home = (HomeActivity) Phone.loginAs(ANA, "1234");
        Phone.until("the pending authorization", () -> screen(home) instanceof PendingFrag);
        click(screen(home), R.id.pending_reject);
        Phone.until("the launcher", () -> screen(home) instanceof LauncherFrag);
        click(screen(home), R.id.refresh_pending_transactions);
        // This is the AndroidX AlertDialog, unlike the platform AlertDialog the other dialog
        // checks use.
        assertTrue(dialogShowing(androidx.appcompat.app.AlertDialog.class).contains("No tiene autorizaciones pendientes."));
        assertEquals(50_000_000, server().balance(ANA));
        assertEquals("₲500.000", balanceShown(home));
    }

    /**
     * ₲20.000 under the envío model costs 1 %, ₲200. Switching to giro applies the fixed ₲5.000
     * instead, for a total of ₲25.000. That total, 2_500_000 cents, leaves the balance at
     * 47_500_000, shown as ₲475.000.
     */
    @Test
    public void sendMoneyToAContactSeesEnvioAndGiroFees() {
        HomeActivity home = anaHome();
        click(screen(home), R.id.home_launcher_send);
        pickContact(home, "Pedro");
        enterAmount(home, "20000");
        assertEquals("Pedro Ramírez", text(screen(home).getView(), R.id.name));
        Phone.until("the envío fee", () -> text(screen(home).getView(), R.id.fee_value).equals("₲200"));
        Fragment preview = screen(home);
        click(preview, R.id.envios_panel);
        // The envío panel lists both models' fees: the percent one as "1%" and the fixed one as a
        // bare "5000".
        Phone.until("both fees", () -> Phone.texts(preview.getView()).containsAll(Arrays.asList("Comisión: 1%", "Comisión: 5000")));
        click(preview, R.id.giros_panel);
        assertEquals("₲5.000", text(preview.getView(), R.id.fee_value));
        assertEquals("₲25.000", text(preview.getView(), R.id.total_value));
        click(preview, R.id.button);
        confirmSecurityCode(preview, ANA);

        List<String> receipt = dialogShowing(ReceiptDialog.class);
        assertTrue(receipt.toString(), receipt.contains("Pedro Ramírez") && receipt.contains("₲25.000"));
        assertEquals(50_000_000 - 2_500_000, server().balance(ANA));
        Phone.until("the balance after", () -> "₲475.000".equals(balanceShown(home)));
    }

    /**
     * ₲600.000 plus the 1 % envío fee of ₲6.000 makes ₲606.000, which is above the ₲500.000
     * balance. The refusal comes only after the code is confirmed, and neither balance moves.
     */
    @Test
    public void sendingMoreThanTheBalanceIsRefused() {
        HomeActivity home = anaHome();
        click(screen(home), R.id.home_launcher_send);
        // The query is the second customer's number in national form with a space.
        pickContact(home, "0981 000002");
        enterAmount(home, "600000");
        Fragment preview = screen(home);
        Phone.until("the envío fee", () -> text(preview.getView(), R.id.total_value).equals("₲606.000"));
        click(preview, R.id.button);
        confirmSecurityCode(preview, ANA);

        // The refusal shows in a platform AlertDialog with the server's message.
        assertTrue(dialogShowing(AlertDialog.class).toString().contains("Saldo insuficiente"));
        assertEquals(50_000_000, server().balance(ANA));
        assertEquals(800_000, server().balance(CARLOS));
    }

    @Test
    public void requestMoneyFromAContact() throws IOException {
        File book = File.createTempFile("contacts", ".csv");
        Files.write(book.toPath(), "display_name,number,type,label\nCarlos Giménez,0981 000002,2,\n".getBytes(StandardCharsets.UTF_8));
        // A one-line contacts file holding only the second customer is written, and contacts.data
        // is pointed at it, so the picker lists that contact.
        System.setProperty("contacts.data", book.getPath());
        HomeActivity home = anaHome();
        click(screen(home), R.id.home_launcher_request);
        pickContact(home, "Carlos");
        enterAmount(home, "15000");
        Fragment preview = screen(home);
        assertEquals("Pedir", ((TextView) preview.getView().findViewById(R.id.button)).getText().toString());
        click(preview, R.id.button);
        confirmSecurityCode(preview, ANA);
        List<String> receipt = dialogShowing(ReceiptDialog.class);
        // A request receipt shows only the amount, with no fee and no total.
        assertTrue(receipt.toString(), receipt.contains("₲15.000") && !receipt.contains("Comisión") && !receipt.contains("Total"));

        // Reads the receiver's authorizations as that customer's own phone would. The request must
        // be the only one, a money_request of 1_500_000 cents with the requester as agent, and the
        // requester's balance is left untouched.
        JsonArray requests = JsonParser.parseString(otherPhone(CARLOS, "4321", "GET", "authorizations", null)).getAsJsonArray();
        JsonObject request = requests.get(0).getAsJsonObject();
        assertEquals(1, requests.size());
        assertEquals("money_request", request.get("type").getAsString());
        assertEquals(1_500_000, request.get("amount").getAsLong());
        assertEquals("Ana Benítez", request.getAsJsonObject("agent").get("name").getAsString());
        assertEquals(50_000_000, server().balance(ANA));
    }

    /**
     * The top-up screen offers four fixed amounts from ₲5.000 to ₲50.000. The second row, ₲10.000
     * with ₲0 fee, is confirmed in an AlertDialog and then with the security code, costing exactly
     * 1_000_000 cents.
     */
    @Test
    public void buyAirtimeForMyselfAndAnotherNumber() {
        HomeActivity home = anaHome();
        click(screen(home), R.id.home_launcher_minicargas_ic);
        ListView amounts = listOf(home, TopUpFrag.class, R.id.topup_amounts, 4);
        Fragment mine = screen(home);
        assertEquals(Arrays.asList("₲5.000", "₲10.000", "₲20.000", "₲50.000"), rows(amounts));
        pick(amounts, 1);
        dialogSays("Recarga de ₲10.000\nComisión: ₲0");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirmSecurityCode(mine, ANA);
        dialogSays("Recarga confirmada para 0981000001");
        assertTrue(dialogShowing(TopUpReceipt.class).contains("₲10.000"));
        assertEquals(50_000_000 - 1_000_000, server().balance(ANA));
        // Closes the receipt so the second top-up starts from the same top-up screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_listo).performClick();

        // topup_other opens the contact picker; the top-up screen then shows the picked number in
        // national form. Its ₲5.000 brings the total cost to 1_500_000 cents.
        click(mine, R.id.topup_other);
        pickContact(home, "0982 111222");
        amounts = listOf(home, TopUpFrag.class, R.id.topup_amounts, 4);
        Fragment other = screen(home);
        assertTrue(Phone.texts(other.getView()).toString(), Phone.texts(other.getView()).stream().anyMatch(t -> t.contains("0982111222")));
        pick(amounts, 0);
        dialogSays("Recarga de ₲5.000");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirmSecurityCode(other, ANA);
        dialogSays("Recarga confirmada para 0982111222");
        assertEquals(50_000_000 - 1_500_000, server().balance(ANA));
    }

    @Test
    public void donateToTheTeleton() {
        HomeActivity home = anaHome();
        Fragment launcher = screen(home);
        Phone.until("the Teletón banner", () -> launcher.getView().findViewById(R.id.home_launcher_banner_donate).isShown());
        click(launcher, R.id.home_launcher_banner_donate);
        ListView amounts = listOf(home, DonateListFrag.class, R.id.home_telephone_listview, 3);
        // Waits a real second of clock time before picking, so the pick comes as a user's would
        // after reading the amounts.
        long read = System.currentTimeMillis() + 1000;
        Phone.until("the user reads the amounts", () -> System.currentTimeMillis() > read);
        // The second of the three amounts is ₲25.000. Donating it moves 2_500_000 cents from the
        // customer to the donation account.
        pick(amounts, 1);
        Phone.until("the summary", () -> screen(home) instanceof PreviewFrag);
        Fragment preview = screen(home);
        assertEquals("Donar", ((TextView) preview.getView().findViewById(R.id.button)).getText().toString());
        assertEquals("₲25.000", text(preview.getView(), R.id.amount_value));
        click(preview, R.id.button);
        confirmSecurityCode(preview, ANA);
        List<String> receipt = dialogShowing(ReceiptDialog.class);
        assertTrue(receipt.toString(), receipt.containsAll(Arrays.asList("Teletón", "₲25.000")));
        assertEquals(50_000_000 - 2_500_000, server().balance(ANA));
        assertEquals(2_500_000, server().balance(TELETON));
    }

    /**
     * Searching the first company for reference 1234567 returns two bills. Paying the ₲210.000 one
     * adds a ₲2.000 fee, for ₲212.000 in all, which is 21_200_000 cents. Afterwards the server
     * lists only the other bill as unpaid.
     */
    @Test
    public void payOneOfSeveralBills() throws IOException {
        HomeActivity home = anaHome();
        click(screen(home), R.id.home_launcher_bill_payment_transaction_ic);
        ListView companies = listOf(home, BillCompanyFrag.class, R.id.bill_companies, 3);
        Fragment search = screen(home);
        pick(companies, 0);
        assertEquals("Administración Nacional de Electricidad", text(search.getView(), R.id.bill_company_name));
        ((EditText) search.getView().findViewById(R.id.bill_reference)).setText("1234567");
        click(search, R.id.bill_search);

        // The bills show in a child fragment held in R.id.dialog_root, so the wait covers both the
        // screen type and that child.
        Phone.until("the bills", () -> screen(home) instanceof BillForceSelectFrag
                && screen(home).getChildFragmentManager().findFragmentById(R.id.dialog_root) != null);
        ListView bills = screen(home).getChildFragmentManager().findFragmentById(R.id.dialog_root).getView().findViewById(R.id.bill_list);
        List<String> shown = rows(bills);
        assertTrue(shown.toString(), shown.contains("ANDE-2024-03 ₲185.000") && shown.contains("ANDE-2024-04 ₲210.000"));
        // Picks by the row's text rather than a fixed position, since the order of the two bills
        // is not checked.
        pick(bills, shown.indexOf("ANDE-2024-04 ₲210.000"));
        Phone.until("the bill preview", () -> screen(home) instanceof BillPayBillPreviewFrag
                && screen(home).getView().findViewById(R.id.bill_pay).isEnabled());
        Fragment preview = screen(home);
        assertEquals("ANDE-2024-04", text(preview.getView(), R.id.bill_reference_number));
        assertEquals("₲2.000", text(preview.getView(), R.id.bill_fee));
        assertEquals("₲212.000", text(preview.getView(), R.id.bill_total));
        click(preview, R.id.bill_pay);
        confirmSecurityCode(preview, ANA);
        dialogSays("Su factura fue pagada.");

        assertEquals(50_000_000 - 21_200_000, server().balance(ANA));
        // Asks the server, as the same customer, for the bills still open under that reference and
        // company.
        JsonArray unpaid = JsonParser.parseString(otherPhone(ANA, "1234", "GET", "billpay/bills?account_id=1234567&company_code=ANDE", null))
                .getAsJsonObject().getAsJsonArray("bills");
        assertEquals(1, unpaid.size());
        assertEquals("ANDE-2024-03", unpaid.get(0).getAsJsonObject().get("reference_number").getAsString());
    }

    /**
     * Gives the second customer two ledger entries: an incoming ₲20.000 transfer and a ₲5.000
     * top-up of his own. The history list is then checked row by row against the server's
     * transactions for today.
     */
    @Test
    public void historyListsTheServersLedger() throws IOException {
        HomeActivity home = (HomeActivity) Phone.loginAs(CARLOS, "4321");
        otherPhone(ANA, "1234", "POST", "transfers", "amount_cents=2000000&account=" + CARLOS + "&price_model=money_send");
        click(screen(home), R.id.home_launcher_minicargas_ic);
        Fragment topUp = screen(home);
        // Row 0 of the amounts is ₲5.000.
        pick(listOf(home, TopUpFrag.class, R.id.topup_amounts, 4), 0);
        dialogSays("Recarga de ₲5.000");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirmSecurityCode(topUp, CARLOS);
        dialogSays("Recarga confirmada");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_listo).performClick();
        // Back leaves the top-up screen for the launcher, where history is opened.
        home.getOnBackPressedDispatcher().onBackPressed();
        Phone.until("the launcher", () -> screen(home) instanceof LauncherFrag);

        click(screen(home), R.id.home_launcher_movimientos_ic);
        ListView ledger = listOf(home, LedgerFrag.class, R.id.ledger_list, 2);
        // Today's date in yyyy-MM-dd form, so the server query covers the two transactions just
        // made.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JsonArray held = JsonParser.parseString(otherPhone(CARLOS, "4321", "GET", "transactions?from=" + today + "&to=" + today, null))
                .getAsJsonArray();
        List<String> shown = rows(ledger);
        // The rows must match the server's list in count and order, each showing that entry's
        // created_at and description. The top-up, made last, is row 0, so the newest entry comes
        // first.
        assertEquals(held.size(), shown.size());
        for (int i = 0; i < held.size(); i++) {
            JsonObject entry = held.get(i).getAsJsonObject();
            assertTrue(shown.get(i), shown.get(i).contains(entry.get("created_at").getAsString())
                    && shown.get(i).contains(entry.get("description").getAsString()));
        }
        assertTrue(shown.get(0), shown.get(0).contains("Recarga a 0981000002") && shown.get(0).contains("5.000"));
        assertTrue(shown.get(1), shown.get(1).contains("Envío de Ana Benítez") && shown.get(1).contains("₲20.000"));
    }
}
