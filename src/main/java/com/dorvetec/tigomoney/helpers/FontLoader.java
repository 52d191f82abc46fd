/*
 * Loads the thin Roboto typeface from the app's assets on the first request and returns that same
 * instance on later calls. The context is used only on that first load.
 */
package com.dorvetec.tigomoney.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    private static Typeface typeface = null;

    public static Typeface getThinTypeface(Context context) {
        if (typeface == null) {
            synchronized (FontLoader.class) {
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                }
            }
        }
        return typeface;
    }
}
