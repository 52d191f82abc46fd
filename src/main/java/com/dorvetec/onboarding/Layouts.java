/*
 * Exposes the digit keypad layout resource id as a constant.
 */
package com.dorvetec.onboarding;

import com.dorvetec.tigomoney.R;

public final class Layouts {
    public static final int keypadLayout = R.layout.digit_keypad;
}
