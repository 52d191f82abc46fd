/*
 * Checks conversion between cents and guaraní text. Formatting drops the fraction rather than
 * rounding, in either sign. Parsing takes a comma as the decimal mark, drops the typed decimals,
 * and keeps whole guaraníes times 100.
 */
package com.dorvetec.tigomoney.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;

import org.junit.Test;

/** Amounts travel as cents of guaraníes; Paraguay shows whole guaraníes with "." groups. */
public class CurrencyFormatterTest {

    @Test
    public void formatsWholeGuaraniesCuttingTheFraction() {
        assertEquals("₲123.456", CurrencyFormatter.formatCents(12345600));
        // 99 cents is less than one guaraní, so the truncated result is ₲0, not ₲1.
        assertEquals("₲0", CurrencyFormatter.formatCents(99));
        assertEquals("-₲1.500", CurrencyFormatter.formatCents(-150099));
        assertEquals("₲1.234", CurrencyFormatter.formatCurrency(1234.99));
        assertEquals("50.000", CurrencyFormatter.formatCentsNoSymbol(5000099));
        assertEquals("1.234.567", CurrencyFormatter.formatWhole(new BigDecimal("1234567.9")));
    }

    @Test
    public void parsesTypedAmountsIntoCents() {
        assertEquals(5000000, CurrencyFormatter.parseCents("₲50.000"));
        // "1.234,56" keeps the whole 1234 and drops the ,56, giving 1234 × 100 = 123400 cents.
        assertEquals(123400, CurrencyFormatter.parseCents("Gs. 1.234,56"));
        assertThrows(NumberFormatException.class, () -> CurrencyFormatter.parseCents("Gs."));

        assertEquals(new BigDecimal("-0.05"), CurrencyFormatter.centsToAmount(-5));
        // 1.225 × 100 = 122.5, which the conversion turns into 123.
        assertEquals(123, CurrencyFormatter.amountToCents(new BigDecimal("1.225")));
    }
}
