package com.google.android.gms.internal.mlkit_common;

/**
 * Stand-in for the ML Kit common artifact's internal class of this name (ML Kit is not served):
 * only the member com.google.mlkit.common.internal.a.a calls; it does nothing.
 */
public final class zzjo {

    public static void zza(String libraryName) {
    }
}
