/*
 * Exposes the keypad text color resource id as a constant.
 */
package com.dorvetec.onboarding;

import com.dorvetec.tigomoney.R;

public final class Colors {
    public static final int keypadTextColor = R.color.keypad_text_color;
}
