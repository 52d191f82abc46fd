/*
 * Checks the phone-number helpers. A number is valid when, once spaces, dashes and the plus sign
 * are removed, it is 595 or 0 followed by nine digits. Numbers convert between the 595
 * international form and the 0-prefixed national form, and input too short to convert comes back
 * as its own digits.
 */
package com.dorvetec.tigomoney.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JuvoPhoneTest {

    @Test
    public void validMsisdnIs595Or0AndNineDigits() {
        for (String ok : new String[]{"595981123456", "0981 123456", "+595 981 123-456"}) {
            assertTrue(ok, JuvoPhone.isValidMsisdn(ok));
        }
        // Rejected, in order: nine digits with no prefix, 595 with eight digits, 595 with ten
        // digits, a leading 1, and null.
        for (String bad : new String[]{"981123456", "59598112345", "5959811234567", "1981123456", null}) {
            assertFalse(String.valueOf(bad), JuvoPhone.isValidMsisdn(bad));
        }
    }

    @Test
    public void internationalAndNationalForms() {
        // A bare nine-digit number gets 595 in front, while a leading 0 or +595 is replaced by
        // 595.
        assertEquals("595981123456", JuvoPhone.toInternationalNumber("981 123 456"));
        assertEquals("595981123456", JuvoPhone.toInternationalNumber("0981-123456"));
        assertEquals("595981123456", JuvoPhone.toInternationalNumber("+595 981 123456"));

        assertEquals("0981123456", JuvoPhone.toNationalFormat("595981123456"));
        assertEquals("0982654321", JuvoPhone.toNationalFormat("+595 982 654321"));
        // too short for a national number: the digits as given
        assertEquals("595981", JuvoPhone.toNationalFormat("595981"));
        assertEquals("abc", JuvoPhone.toNationalFormat("abc"));
        assertEquals("", JuvoPhone.toNationalFormat(" "));
        assertEquals("0984777888", JuvoPhone.toNationalDigits("595 984 777 888"));
        // null gives an empty string instead of an exception.
        assertEquals("", JuvoPhone.stripNonDigits(null));
    }
}
