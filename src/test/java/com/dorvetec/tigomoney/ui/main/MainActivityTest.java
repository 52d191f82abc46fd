/*
 * Drives MainActivity under Robolectric through its status machine. start builds the activity from
 * an intent carrying the starting Status and the from-login flag. Each test then feeds it a status
 * answer, a login answer or a new status, and reads what follows: the step fragment and its
 * MainArgs, a dialog, or a started activity. lastAlert reads and clears the latest alert, so each
 * check sees only the alert its own step raised. PinFragTest and SmsVerMsisdnFragTest reuse start
 * and lastAlert. The shadow dialog records and the UserPreferences terms flag persist between
 * calls within a test.
 */
package com.dorvetec.tigomoney.ui.main;

import static com.dorvetec.tigomoney.Phone.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.domain.model.MsisdnStatus;
import com.dorvetec.tigomoney.domain.model.StatusType;
import com.dorvetec.tigomoney.helpers.JsonParser;
import com.dorvetec.tigomoney.helpers.UserPreferences;
import com.dorvetec.tigomoney.model.ApiError;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.ui.TermsActivity;
import com.dorvetec.tigomoney.ui.TigoMoneyMessageDialog;
import com.dorvetec.tigomoney.ui.home.HomeActivity;
import com.dorvetec.tigomoney.ui.main.MainActivity.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's status machine: which step or screen follows which answer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Passed in every MsisdnStatus below; the tests check that the next fragment's arguments carry
     * it unchanged.
     */
    private static final String MSISDN = "595981000001";

    /**
     * The two extra keys are plain strings, so they must stay equal to the ones MainActivity
     * reads. setup() takes the activity through create, start and resume, so its first step is
     * already shown when this returns.
     */
    static MainActivity start(Status status, boolean fromLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("com.dorvetec.tigomoney.KEY_STATUS", status)
                .putExtra("com.dorvetec.tigomoney.FROM_LOGIN", fromLogin);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The message of the alert shown since the last call (fails when none was shown). */
    static String lastAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert shown", alert);
        // Cleared after reading, so a later call with no new alert fails on assertNotNull instead
        // of returning this message again.
        ShadowAlertDialog.reset();
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void accountStatusPicksTheNextStep() {
        // Each row holds the status answer, the fragment class expected next, the Status expected
        // in its arguments, and whether a notice must be dismissed first. For example, REGISTERED
        // waits on the notice and then gives PinEntryFrag with VERIFYACCT, while UNREGISTERED goes
        // straight to RegAcctKycFrag with FULLREGISTER.
        Object[][] table = {
                {StatusType.REGISTERED, PinEntryFrag.class, Status.VERIFYACCT, true},
                {StatusType.JUVO_UNREGISTERED, PinEntryFrag.class, Status.JUVOREGISTER, true},
                {StatusType.UNREGISTERED, RegAcctKycFrag.class, Status.FULLREGISTER, false},
                {StatusType.ADHOC, RegAcctKycFrag.class, Status.ADHOC, false},
                {StatusType.TEMPORARY_PIN, ChangeTemporaryPinFragment.class, Status.SMSVERIFY, false},
        };
        for (Object[] row : table) {
            // A fresh activity for each row, so every answer is taken from the number step and not
            // from the previous row's screen.
            MainActivity activity = start(Status.SMSVERIFY, false);
            assertTrue(step(activity) instanceof SmsVerMsisdnFrag);
            activity.onStatusResult(new MsisdnStatus((StatusType) row[0], MSISDN, null));
            if ((Boolean) row[3]) {
                // the login steps wait for the "session expired" notice to close
                Dialog notice = ShadowDialog.getLatestDialog();
                assertTrue(step(activity) instanceof SmsVerMsisdnFrag);
                assertTrue(notice instanceof TigoMoneyMessageDialog && notice.isShowing());
                notice.dismiss();
            }
            Fragment next = step(activity);
            // The message names the status, so a failure shows which row broke.
            assertEquals(row[0].toString(), row[1], next.getClass());
            assertEquals(MSISDN, MainArgs.getMsisdn(next.getArguments()));
            assertEquals(row[2], MainArgs.getStatus(next.getArguments()));
        }

        MainActivity activity = start(Status.SMSVERIFY, false);
        // Dialogs are counted before the OTHER answer, so the equality below proves that OTHER
        // shows no dialog at all and leaves the number screen.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.onStatusResult(new MsisdnStatus(StatusType.OTHER, MSISDN, null));
        assertTrue(step(activity) instanceof SmsVerMsisdnFrag);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // ineligible: told so, and the number screen stays
        activity.onStatusResult(new MsisdnStatus(StatusType.INELIGIBLE, MSISDN, null));
        assertTrue(step(activity) instanceof SmsVerMsisdnFrag);
        assertEquals(activity.getString(R.string.error_ineligible_account), lastAlert());
    }

    @Test
    public void loginAnswerPicksTheMessageOrTheNextScreen() {
        // VERIFYACCT together with fromLogin true opens the PIN step at once.
        MainActivity activity = start(Status.VERIFYACCT, true);
        // right after a login intent the PIN step opens without the notice
        BaseMainFragment pin = (BaseMainFragment) step(activity);
        assertTrue(pin instanceof PinEntryFrag);

        String backend = activity.getString(R.string.error_backend_error);
        // Each row holds the HTTP code, the server message (null for no error body) and the alert
        // expected. 400 shows the server's message, or the invalid-PIN text when there is none.
        // 403 shows the message or the generic backend text. 500 always shows the generic text,
        // even when a message is present.
        Object[][] table = {
                {400, "PIN incorrecto", "PIN incorrecto"},
                {400, null, activity.getString(R.string.error_invalid_pin)},
                {403, "Cuenta bloqueada", "Cuenta bloqueada"},
                {403, null, backend},
                {500, "Error interno", backend},
        };
        for (Object[] row : table) {
            // The error body is built through the app's own Gson in the shape
            // {"error":{"message":...}}, so it is parsed as a real answer would be.
            ApiError error = row[1] == null ? null : JsonParser.getGson().fromJson(
                    "{\"error\":{\"message\":\"" + row[1] + "\"}}", ApiError.class);
            // The fourth constructor argument carries the row's HTTP code; the same pin fragment
            // is reused, so each row tests only the response handling.
            activity.handleLoginResponse(new ApiResponse<AuthToken>(null, error, 0, (Integer) row[0], null), pin);
            step(activity);
            assertEquals(row[0] + " " + row[1], row[2], lastAlert());
        }

        // 426 with no body sends the user to change a temporary PIN, and the Status stays
        // VERIFYACCT.
        activity.handleLoginResponse(new ApiResponse<AuthToken>(null, null, 0, 426, null), pin);
        Fragment temp = step(activity);
        assertTrue(temp instanceof ChangeTemporaryPinFragment);
        assertEquals(Status.VERIFYACCT, MainArgs.getStatus(temp.getArguments()));

        // On a 200 the terms flag in the UserPreferences singleton picks the destination:
        // TermsActivity while the terms are not accepted, HomeActivity once they are.
        UserPreferences.getInstance().setAcceptedTerms(false);
        activity.handleLoginResponse(new ApiResponse<AuthToken>(null, null, 0, 200, null), pin);
        assertEquals(TermsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful login finishes MainActivity rather than leaving it under the next screen.
        assertTrue(activity.isFinishing());
        UserPreferences.getInstance().setAcceptedTerms(true);
        activity.handleLoginResponse(new ApiResponse<AuthToken>(null, null, 0, 200, null), pin);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setStatusGuards() {
        // LOGGEDIN_VERIFYPIN started from login opens the PIN step directly.
        MainActivity activity = start(Status.LOGGEDIN_VERIFYPIN, true);
        assertTrue(step(activity) instanceof PinEntryFrag);
        // registration starts only from the number step
        activity.setStatus(Status.FULLREGISTER);
        assertTrue(step(activity) instanceof PinEntryFrag);
        // the login intent skipped the notice once only
        activity.setStatus(Status.LOGGEDIN_VERIFYPIN);
        // The second request for the same status shows the notice, because the from-login skip was
        // already used.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TigoMoneyMessageDialog);
        // back to the number: the flow starts over
        activity.setStatus(Status.SMSVERIFY);
        assertTrue(step(activity) instanceof SmsVerMsisdnFrag);
        // One back-stack entry after returning to SMSVERIFY shows that the flow restarted and the
        // number step was not pushed on top of the earlier steps.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
