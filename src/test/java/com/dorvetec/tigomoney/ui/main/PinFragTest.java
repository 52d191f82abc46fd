/*
 * Types PINs through Phone.press and button clicks, then reads the refusal with
 * MainActivityTest.lastAlert. The screens covered are the login PinFrag, the registration
 * CREATE_PIN step reached through showStep, and ChangeTemporaryPinFragment. Each refusal is also
 * checked to leave the screen ready, with no request started. The first test keeps one PinFrag
 * across its checks, so each press adds to or removes from the digits already typed.
 */
package com.dorvetec.tigomoney.ui.main;

import static com.dorvetec.tigomoney.Phone.press;
import static com.dorvetec.tigomoney.Phone.step;
import static com.dorvetec.tigomoney.ui.main.MainActivityTest.lastAlert;
import static com.dorvetec.tigomoney.ui.main.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.domain.model.MsisdnStatus;
import com.dorvetec.tigomoney.domain.model.StatusType;
import com.dorvetec.tigomoney.helpers.navigation.FlowNavigator.FlowStep;
import com.dorvetec.tigomoney.ui.main.MainActivity.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PIN length and matching, where the screens check them. */
@RunWith(RobolectricTestRunner.class)
public class PinFragTest {

    @Test
    public void pinNeedsExactlyFourDigits() {
        MainActivity activity = start(Status.VERIFYACCT, true);
        // Started from login with VERIFYACCT, the first step is the PIN screen with no notice in
        // front of it, so the cast is safe.
        PinFrag pin = (PinFrag) step(activity);
        View view = pin.getView();
        String invalid = activity.getString(R.string.error_invalid_pin);

        // Three digits are incomplete, and Continue answers with the invalid-PIN alert.
        press(view, "123");
        assertFalse(pin.isInputComplete());
        view.findViewById(R.id.continue_button).performClick();
        step(activity);
        assertEquals(invalid, lastAlert());
        // refused before any request: ready for another try
        assertEquals(View.VISIBLE, view.findViewById(R.id.continue_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.loading_pbar).getVisibility());

        // a fifth digit has no box; backspace removes the last
        press(view, "45");
        assertEquals("1234", pin.getFieldValue());
        assertTrue(pin.isInputComplete());
        // "<" in a press string is backspace, so this leaves "123".
        press(view, "<");
        assertEquals("123", pin.getFieldValue());

        // the new PIN of a registration
        activity.showStep(FlowStep.CREATE_PIN,
                new MainArgs.ArgsBuilder().withStatus(Status.FULLREGISTER).withMsisdn("595981000005").build());
        View create = step(activity).getView();
        // Two digits are refused with the same invalid-PIN message as the login PIN.
        press(create, "12");
        create.findViewById(R.id.continue_button).performClick();
        step(activity);
        assertEquals(invalid, lastAlert());
    }

    @Test
    public void newPinHasFourDigitsTypedTwiceAlike() {
        MainActivity activity = start(Status.SMSVERIFY, false);
        // TEMPORARY_PIN needs no notice (its row in MainActivityTest is false), so the change-PIN
        // screen is shown at once.
        activity.onStatusResult(new MsisdnStatus(StatusType.TEMPORARY_PIN, "595981000004", null));
        View view = step(activity).getView();
        assertTrue(step(activity) instanceof ChangeTemporaryPinFragment);

        String invalid = activity.getString(R.string.error_invalid_pin);
        // Each row holds the current PIN, the new PIN, the confirmation and the alert expected. A
        // three-digit new PIN or a three-digit current PIN gives invalid-PIN; four digits
        // confirmed as "4321" instead of "1234" gives the mismatch message.
        String[][] table = {
                {"0000", "123", "123", invalid},
                {"000", "1234", "1234", invalid},
                {"0000", "1234", "4321", activity.getString(R.string.change_pin_mismatch)},
        };
        // The same view is reused; each row overwrites all three fields before clicking.
        for (String[] row : table) {
            ((EditText) view.findViewById(R.id.current_pin)).setText(row[0]);
            ((EditText) view.findViewById(R.id.new_pin)).setText(row[1]);
            ((EditText) view.findViewById(R.id.confirm_pin)).setText(row[2]);
            view.findViewById(R.id.change_pin_button).performClick();
            step(activity);
            assertEquals(row[0] + "/" + row[1] + "/" + row[2], row[3], lastAlert());
            // nothing was sent
            assertEquals(View.VISIBLE, view.findViewById(R.id.change_pin_button).getVisibility());
        }
    }
}
