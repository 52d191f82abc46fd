package com.dorvetec.onboarding;

public final class Colors {
    /**
     * Resource id; it must match the packaged resources, or the lookup fails.
     */
    public static final int keypadTextColor = 2131099905;
}
