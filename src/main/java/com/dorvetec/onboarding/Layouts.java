package com.dorvetec.onboarding;

public final class Layouts {
    /**
     * Resource id; it must match the packaged resources, or the lookup fails.
     */
    public static final int keypadLayout = 2131492969;
}
