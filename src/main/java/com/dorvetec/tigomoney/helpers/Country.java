/*
 * Country constants; ordinals follow declaration order, so inserting a constant in the middle
 * shifts the ordinals of those after it.
 */
package com.dorvetec.tigomoney.helpers;

/**
 * Countries the formatters know; the app runs for PARAGUAY (see AppComponent.getCountry).
 */
public enum Country {
    HONDURAS, GUATEMALA, BOLIVIA, PARAGUAY, USA, ELSALVADOR
}
