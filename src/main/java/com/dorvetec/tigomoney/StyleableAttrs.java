/*
 * Holds one attribute id array: two framework attributes, then seven literal attribute ids.
 */
package com.dorvetec.tigomoney;

public final class StyleableAttrs {
    public static final int[] SmallActionButtonWithStartDrawable = {
            android.R.attr.orientation, android.R.attr.background, 2130968694, 2130968829, 2130969027, 2130969047, 2130969089,
            2130969104, 2130969105
    };
}
