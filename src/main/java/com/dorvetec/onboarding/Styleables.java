/*
 * Re-exports the DigitKeypad styleable array and its attribute indices from the app R class.
 * obtainStyledAttributes takes the array, and each index selects that attribute's slot in the
 * returned TypedArray.
 */
package com.dorvetec.onboarding;

import com.dorvetec.tigomoney.R;

public final class Styleables {
    /**
     * The DigitKeypad styleable and the indices of its attributes in it.
     */
    public static final int[] digitKeypad = R.styleable.DigitKeypad;
    public static final int digitKeypadTextColor = R.styleable.DigitKeypad_textColor;
    public static final int digitKeypadTextSize = R.styleable.DigitKeypad_textSize;
    public static final int digitKeypadButtonWidth = R.styleable.DigitKeypad_buttonWidth;
    public static final int digitKeypadButtonPadding = R.styleable.DigitKeypad_buttonPadding;
    public static final int digitKeypadBackspaceSize = R.styleable.DigitKeypad_backspaceSize;
}
