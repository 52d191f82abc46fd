/*
 * Checks SmsVerMsisdnFrag's number field against its mask. Digits are typed with Phone.press, then
 * the test reads the shown text, the Continue button's enabled state and getFieldValue, the form
 * that is sent. Trace: "8" shows "098", "1" adds the separator to give "0981 ", and six more
 * digits fill the mask. Backspace and a return to the number step after a status answer are also
 * checked.
 */
package com.dorvetec.tigomoney.ui.main;

import static com.dorvetec.tigomoney.Phone.press;
import static com.dorvetec.tigomoney.Phone.step;
import static com.dorvetec.tigomoney.ui.main.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.domain.model.MsisdnStatus;
import com.dorvetec.tigomoney.domain.model.StatusType;
import com.dorvetec.tigomoney.ui.main.MainActivity.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone-number field: mask "09dd dddddd" filled from the keypad, continue only when full. */
@RunWith(RobolectricTestRunner.class)
public class SmsVerMsisdnFragTest {

    @Test
    public void numberFollowsTheMask() {
        MainActivity activity = start(Status.SMSVERIFY, false);
        SmsVerMsisdnFrag frag = (SmsVerMsisdnFrag) step(activity);
        View view = frag.getView();
        TextView field = view.findViewById(R.id.main_msisdn_field);
        // Continue is enabled only when all eight free slots are filled (two before the separator,
        // six after).
        View next = view.findViewById(R.id.continue_button);

        // the fixed 09 comes with the first digit; the separator as soon as its slot is reached
        press(view, "8");
        assertEquals("098", field.getText().toString());
        press(view, "1");
        assertEquals("0981 ", field.getText().toString());
        press(view, "12345");
        assertEquals("0981 12345", field.getText().toString());
        assertFalse(next.isEnabled());
        press(view, "6");
        assertEquals("0981 123456", field.getText().toString());
        assertTrue(next.isEnabled());
        // no slot is left for more digits
        press(view, "7");
        assertEquals("0981 123456", field.getText().toString());
        // what is sent: 595 instead of the leading 0
        assertEquals("595981 123456", frag.getFieldValue());
        assertTrue(frag.isInputComplete());

        press(view, "<");
        assertEquals("0981 12345", field.getText().toString());
        assertFalse(next.isEnabled());
        // deleting the separator takes the digit before it too
        press(view, "<<<<<<");
        assertEquals("098", field.getText().toString());
        // From "098" the first press removes the 8; the fixed "09" stays under further presses.
        press(view, "<<<");
        assertEquals("09", field.getText().toString());

        // back to the number step after an answer: the number comes back masked
        activity.onStatusResult(new MsisdnStatus(StatusType.INELIGIBLE, "595981123456", null));
        activity.setStatus(Status.SMSVERIFY);
        TextView again = step(activity).getView().findViewById(R.id.main_msisdn_field);
        assertEquals("0981 123456", again.getText().toString());
    }
}
