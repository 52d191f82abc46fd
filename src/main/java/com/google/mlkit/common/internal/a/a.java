/*
 * One constructor ignores its container argument and passes "common" to zzjo.zza.
 */
package com.google.mlkit.common.internal.a;

import com.google.android.gms.internal.mlkit_common.zzjo;

import l.b.e.a.c.i_2;

public final class a {
    public a(i_2 componentContainer) {
        zzjo.zza("common");
    }
}
