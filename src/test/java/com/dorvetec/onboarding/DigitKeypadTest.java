/*
 * Builds a DigitKeypad under Robolectric and presses every digit key and then backspace. It checks
 * that the listener sees each press in order, that presses with no listener or during a delivery
 * are dropped, and that the ten keys hold each digit exactly once.
 */
package com.dorvetec.onboarding;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.dorvetec.tigomoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DigitKeypadTest {

    @Test
    public void eachKeyReportsItsDigitAndBackspaceDeletes() {
        DigitKeypad keypad = new DigitKeypad(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                Robolectric.buildAttributeSet().build());
        // a press before any listener is set is ignored
        keypad.getChildAt(0).performClick();

        StringBuilder log = new StringBuilder();
        keypad.setListener(new DigitKeypad.KeypadListener() {
            @Override
            public void onDigit(CharSequence digit) {
                log.append(digit);
                // a press arriving while one is being delivered is dropped
                keypad.getChildAt(0).performClick();
            }

            @Override
            public void onDelete() {
                log.append('<');
            }
        });

        // The expected string is read from the key labels, so the test does not assume any key
        // order.
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            expected.append(((TextView) keypad.getChildAt(i)).getText());
            keypad.getChildAt(i).performClick();
        }
        keypad.findViewById(Ids.backspaceId).performClick();

        // The nested clicks inside onDigit would add extra digits here if they were delivered.
        assertEquals(expected + "<", log.toString());
        char[] digits = expected.toString().toCharArray();
        // Sorting shows that the ten labels are the digits 0 to 9, each exactly once, whatever
        // order the layout puts them in.
        java.util.Arrays.sort(digits);
        assertEquals("0123456789", new String(digits));
    }
}
