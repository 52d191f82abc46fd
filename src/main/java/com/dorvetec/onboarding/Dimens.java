/*
 * Exposes the keypad's dimension resource ids from the app R class as constants; each is a
 * resource id to resolve through Resources, not a size.
 */
package com.dorvetec.onboarding;

import com.dorvetec.tigomoney.R;

public final class Dimens {
    /**
     * Resource ids of the keypad's fallback sizes.
     */
    public static final int keypadTextSize = R.dimen.keypad_text_size;
    public static final int keypadButtonWidth = R.dimen.keypad_button_width;
    public static final int keypadButtonPadding = R.dimen.keypad_button_padding;
    public static final int keypadBackspaceSize = R.dimen.keypad_backspace_size;
}
