package com.dorvetec.onboarding;

public final class Ids {
    /**
     * Resource id; it must match the packaged resources, or the lookup fails.
     */
    public static final int backspaceId = 2131296550;
}
