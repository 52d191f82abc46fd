/*
 * Walks through the login steps of MainActivity against the wallet server. Each test launches the
 * app with Phone.launch, moves through the steps that Phone.step reports, and checks the next
 * fragment, its arguments and the server's records. verify is the shared start: it types a number,
 * lets the app read the server's SMS code, closes the session notice and returns the step the
 * account's status chose. verifyMyNumber maps five test lines to their steps; the other tests
 * carry on from a step to log in, replace a temporary PIN, register, sign in through the web
 * login, accept terms or open the hidden options.
 */
package com.dorvetec.tigomoney.ui.main;

import static com.dorvetec.tigomoney.ui.main.MainActivityTest.lastAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.FreshProcessApp;
import com.dorvetec.tigomoney.Phone;
import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.helpers.Logout;
import com.dorvetec.tigomoney.ui.ChangePinActivity;
import com.dorvetec.tigomoney.ui.HiddenOptionsActivity;
import com.dorvetec.tigomoney.ui.TermsActivity;
import com.dorvetec.tigomoney.ui.TigoMoneyMessageDialog;
import com.dorvetec.tigomoney.ui.home.ChangePinTempFrag;
import com.dorvetec.tigomoney.ui.home.HomeActivity;
import com.dorvetec.tigomoney.ui.main.MainActivity.Status;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import walletserver.SmsDelivery;
import walletserver.WalletServer;

/** The login jobs: open the app, verify the number, log in, replace a temporary PIN, register, Tigo ID, terms, hidden options. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Test lines whose state on the server decides which step follows verification, as the table
     * in verifyMyNumber spells out.
     */
    private static final String ANA = "595981000001";
    private static final String CARLOS = "595981000002";
    private static final String LUIS = "595981000004";
    private static final String NEW_LINE = "595981000005";
    private static final String CARRIER_LINE = "595981000006";
    private static final String INELIGIBLE = "595981000007";

    /**
     * The server the app talks to; tests call reset() on it so it no longer knows earlier
     * sessions.
     */
    private final WalletServer server = FreshProcessApp.server();

    /** The dialog on screen, or null. */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing is checked too.
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Types the number on the keypad and taps Continue; the app reads the server's SMS code and shows the step of the
     * account status (the "session expired" notice before a PIN step is closed with OK).
     */
    private static Fragment verify(MainActivity main, String msisdn) {
        // Delegates with no stray text, so only the code SMS reaches the app.
        return verify(main, msisdn, null);
    }

    /** verify, with a text that has no code reaching the app while it waits for the code SMS (null: none). */
    private static Fragment verify(MainActivity main, String msisdn, String strayText) {
        // Clears both dialog registries so a dialog left by an earlier call or loop pass is not
        // taken for this one.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        View screen = Phone.step(main).getView();
        // Only the part after the first four characters is typed, e.g. 81000001 for ANA.
        Phone.press(screen, msisdn.substring(4));
        screen.findViewById(R.id.continue_button).performClick();
        if (strayText != null) {
            Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
            // The stray text can only be delivered once the app has registered a receiver for the
            // SMS Retriever action.
            Phone.until("the SMS receiver", () -> !shadowOf(main.getApplication()).getReceiversForIntent(sms).isEmpty());
            // Broadcasts a successful retrieval whose text carries no code, sent under the
            // Retriever's send permission.
            main.sendBroadcast(sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, strayText).putExtra(SmsRetriever.EXTRA_STATUS,
                    new com.google.android.gms.common.api.Status(CommonStatusCodes.SUCCESS)), SmsRetriever.SEND_PERMISSION);
        }
        // Either a dialog or any step other than the number step ends the wait; the ineligible
        // line stays on the number step with an alert.
        Phone.until("the account status", () -> dialog() != null || !(Phone.step(main) instanceof SmsVerMsisdnFrag));
        // Only the session notice is closed here, so callers get the step under it; other alerts
        // are left for the caller to read.
        if (dialog() instanceof TigoMoneyMessageDialog) {
            dialog().findViewById(R.id.message_positive).performClick();
        }
        // Confirms the server sent this number a code SMS.
        assertTrue(SmsDelivery.lastSms(msisdn).startsWith("<#> Tigo Money"));
        return Phone.step(main);
    }

    private static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void openTheApp() {
        // a new device asks for the phone number
        assertTrue(Phone.step(Phone.launch()) instanceof SmsVerMsisdnFrag);

        // while the session is active the app opens home
        Phone.loginAs(ANA, "1234");
        assertTrue(Phone.follow(Phone.launch()) instanceof HomeActivity);
        // Waits for the profile to load, so UserSession holds an id number before the test clears
        // it.
        Phone.until("the profile", () -> UserSession.getIdNumber() != null);

        // after a restart (memory gone, stored number and refresh token kept) the session is renewed and the PIN asked
        UserSession.clearData();
        MainActivity main = Phone.launch();
        Phone.until("the session notice", () -> dialog() instanceof TigoMoneyMessageDialog);
        dialog().findViewById(R.id.message_positive).performClick();
        Fragment pin = Phone.step(main);
        assertTrue(pin instanceof PinEntryFrag);
        // The PIN step receives the stored number in its arguments.
        assertEquals(ANA, MainArgs.getMsisdn(pin.getArguments()));

        // the server no longer knows the session: logged out to the phone-number screen
        server.reset();
        UserSession.clearData();
        MainActivity expired = Phone.launch();
        Phone.until("the logout", expired::isFinishing);
        // The finished activity leads through two started activities to a new MainActivity on the
        // number step.
        MainActivity again = (MainActivity) Phone.follow(Phone.follow(expired));
        assertTrue(Phone.step(again) instanceof SmsVerMsisdnFrag);
        // Logout leaves neither a stored number nor profile data.
        assertFalse(UserSession.hasMsisdn());
        assertNull(UserSession.getIdNumber());
    }

    @Test
    public void verifyMyNumber() {
        MainActivity main = Phone.launch();
        // an incomplete number cannot be sent
        Phone.press(Phone.step(main).getView(), "8100000");
        // Seven digits, one fewer than the eight verify types, keep Continue disabled.
        assertFalse(Phone.step(main).getView().findViewById(R.id.continue_button).isEnabled());
        // More < keys than digits typed clear the field.
        Phone.press(Phone.step(main).getView(), "<<<<<<<<<");

        // Each row holds a number, the expected step class and the expected status argument, which
        // is null when the line stays on the number step. INELIGIBLE comes last so lastAlert after
        // the loop reads its refusal.
        Object[][] table = {
                {ANA, PinEntryFrag.class, Status.VERIFYACCT},
                {NEW_LINE, RegAcctKycFrag.class, Status.FULLREGISTER},
                {CARRIER_LINE, PinEntryFrag.class, Status.JUVOREGISTER},
                {LUIS, ChangeTemporaryPinFragment.class, Status.SMSVERIFY},
                {INELIGIBLE, SmsVerMsisdnFrag.class, null},
        };
        for (Object[] row : table) {
            Fragment next = verify(main, (String) row[0]);
            // The number is the assertion message, so a failing row names itself.
            assertEquals((String) row[0], row[1], next.getClass());
            if (row[2] != null) {
                assertEquals(row[0], MainArgs.getMsisdn(next.getArguments()));
                assertEquals(row[2], MainArgs.getStatus(next.getArguments()));
            }
            // another number: the app forgets this one and starts over
            Logout.start(main);
            // main is replaced by the new MainActivity reached through two started activities
            // before the next row.
            main = (MainActivity) Phone.follow(Phone.follow(main));
        }
        assertEquals(main.getString(R.string.error_ineligible_account), lastAlert());

        // a text with no code that comes while the app waits for the code SMS is passed over
        assertTrue(verify(main, ANA, "Tigo: su saldo es Gs. 5.000") instanceof PinEntryFrag);
    }

    @Test
    public void logInWithMyPin() {
        MainActivity main = Phone.launch();
        PinFrag pin = (PinFrag) verify(main, ANA);
        View screen = pin.getView();

        Phone.press(screen, "9999");
        screen.findViewById(R.id.continue_button).performClick();
        // A wrong PIN shows an alert, while the activity stays open with Continue still visible so
        // the user can retry.
        Phone.until("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("PIN incorrecto", lastAlert());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.continue_button).getVisibility());
        assertFalse(main.isFinishing());

        // Four < keys clear 9999 before the right PIN is typed.
        Phone.press(screen, "<<<<1234");
        screen.findViewById(R.id.continue_button).performClick();
        assertTrue(Phone.home(main) instanceof HomeActivity);
    }

    @Test
    public void replaceMyTemporaryPin() {
        // after the number check
        MainActivity main = Phone.launch();
        // LUIS holds the temporary PIN 0000; after the change the server records him as registered
        // with the new PIN.
        View screen = verify(main, LUIS).getView();
        type(screen, R.id.current_pin, "0000");
        type(screen, R.id.new_pin, "5678");
        type(screen, R.id.confirm_pin, "5678");
        screen.findViewById(R.id.change_pin_button).performClick();
        assertTrue(Phone.home(main) instanceof HomeActivity);
        assertEquals("registered", server.status(LUIS));
        assertTrue(server.hasPin(LUIS, "5678"));

        // the PIN-change screen for a temporary PIN
        server.reset();
        // After reset the temporary PIN is back, and ChangePinActivity is built directly with the
        // temporary-PIN arguments for LUIS.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePinActivity.class)
                .putExtras(ChangePinTempFrag.createArgs(LUIS));
        ChangePinActivity change = Robolectric.buildActivity(ChangePinActivity.class, intent).setup().get();
        // Idling the main looper runs posted work, so the form is in place before it is filled.
        shadowOf(Looper.getMainLooper()).idle();
        View form = change.getWindow().getDecorView();
        type(form, R.id.current_pin, "0000");
        type(form, R.id.new_pin, "2468");
        type(form, R.id.confirm_pin, "2468");
        form.findViewById(R.id.change_pin_button).performClick();
        Phone.until("the PIN changed", change::isFinishing);
        assertTrue(server.hasPin(LUIS, "2468"));
    }

    @Test
    public void openANewWalletAccount() {
        MainActivity main = Phone.launch();
        // NEW_LINE has no wallet, so verification leads to the KYC form.
        View kyc = verify(main, NEW_LINE).getView();
        type(kyc, R.id.kyc_dob, "1995-05-20");
        type(kyc, R.id.kyc_national_id, "7654321");
        kyc.findViewById(R.id.continue_button).performClick();

        View terms = Phone.step(main).getView();
        // Non-digits are stripped from all texts, so the number is found however it is formatted
        // on screen.
        assertTrue(String.join("", Phone.texts(terms)).replaceAll("\\D", "").contains("0981000005"));
        // Continue stays disabled until the terms box is checked.
        assertFalse(terms.findViewById(R.id.continue_button).isEnabled());
        terms.findViewById(R.id.terms_checkbox).performClick();
        terms.findViewById(R.id.continue_button).performClick();

        Fragment create = Phone.step(main);
        assertTrue(create instanceof CreatePinFrag);
        Phone.press(create.getView(), "2468");
        create.getView().findViewById(R.id.continue_button).performClick();
        Phone.until("the account", main::isFinishing);
        assertTrue(Phone.follow(main) instanceof HomeActivity);
        assertEquals("registered", server.status(NEW_LINE));
        assertTrue(server.hasPin(NEW_LINE, "2468"));
        // The terms record is waited for rather than asserted at once, since it may land after
        // home opens.
        Phone.until("the terms recorded", () -> server.termsAccepted(NEW_LINE));
    }

    @Test
    public void joinWithMyCarrierLine() {
        MainActivity main = Phone.launch();
        // CARRIER_LINE reaches a PIN step with JUVOREGISTER status, and the PIN typed there
        // becomes the wallet PIN.
        View screen = verify(main, CARRIER_LINE).getView();
        Phone.press(screen, "1357");
        screen.findViewById(R.id.continue_button).performClick();
        assertTrue(Phone.home(main) instanceof HomeActivity);
        assertEquals("registered", server.status(CARRIER_LINE));
        assertTrue(server.hasPin(CARRIER_LINE, "1357"));
    }

    @Test
    public void signInWithTigoId() throws Exception {
        // The web login activity loads the server's login page when it is created.
        TigoIdWebViewActivity web = Robolectric.buildActivity(TigoIdWebViewActivity.class).setup().get();
        WebView page = web.findViewById(R.id.webview);
        String login = shadowOf(page).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "tigoid/login", login);

        // the user sends the page's form; the server answers with the app link, which the web view hands to the app
        HttpURLConnection form = (HttpURLConnection) new URL(login + "?msisdn=" + LUIS).openConnection();
        // Redirects are off so the Location header, which carries the app link, can be read.
        form.setInstanceFollowRedirects(false);
        String link = form.getHeaderField("Location");
        // a page of another host that names the link in its address is no app link
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://ayuda.example/volver?a=" + link));
        // Only the app link itself is taken over by the client, which starts the activity followed
        // next.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Activity appLink = Phone.follow(web);
        Phone.until("the status by Tigo ID", appLink::isFinishing);

        // a line with a wallet: the PIN step; this one holds a temporary PIN, so the login answer opens the change screen
        MainActivity main = (MainActivity) Phone.follow(appLink);
        // The status answer shows the session notice before the PIN step, as after a restart.
        Phone.until("the session notice", () -> dialog() instanceof TigoMoneyMessageDialog);
        dialog().findViewById(R.id.message_positive).performClick();
        Fragment pin = Phone.step(main);
        assertEquals(LUIS, MainArgs.getMsisdn(pin.getArguments()));
        // 0000 is LUIS's temporary PIN, so the login answer opens the change screen.
        Phone.press(pin.getView(), "0000");
        pin.getView().findViewById(R.id.continue_button).performClick();
        Phone.until("the change screen", () -> Phone.step(main) instanceof ChangeTemporaryPinFragment);
    }

    @Test
    public void acceptTheTermsAfterLogin() {
        MainActivity main = Phone.launch();
        View screen = verify(main, CARLOS).getView();
        Phone.press(screen, "4321");
        screen.findViewById(R.id.continue_button).performClick();
        Phone.until("the login", main::isFinishing);
        Activity terms = Phone.follow(main);
        // CARLOS has not accepted the terms, so login opens TermsActivity instead of home.
        assertTrue(terms instanceof TermsActivity);
        assertFalse(server.termsAccepted(CARLOS));

        terms.findViewById(R.id.terms_accept).performClick();
        Phone.until("the terms saved", terms::isFinishing);
        assertTrue(server.termsAccepted(CARLOS));
        assertTrue(Phone.follow(terms) instanceof HomeActivity);
    }

    @Test
    public void openTheHiddenOptions() {
        MainActivity main = Phone.launch();
        View logo = verify(main, ANA).getView().findViewById(R.id.pin_logo);
        // Nine taps, each followed by an idle of the main looper so queued work runs, start
        // nothing; the tenth opens the hidden options.
        for (int tap = 1; tap < 10; tap++) {
            logo.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(main).peekNextStartedActivity());
        logo.performClick();
        Activity hidden = Phone.follow(main);
        assertTrue(hidden instanceof HiddenOptionsActivity);
        shadowOf(Looper.getMainLooper()).idle();
        // The hidden options show the app version and the server's base URL.
        String shown = String.join(" ", Phone.texts(hidden.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("Versión: 2.2.0") && shown.contains(server.baseUrl()));
    }
}
