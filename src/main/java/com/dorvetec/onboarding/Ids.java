/*
 * Exposes the backspace view id resource as a constant.
 */
package com.dorvetec.onboarding;

import com.dorvetec.tigomoney.R;

public final class Ids {
    public static final int backspaceId = R.id.backspace;
}
