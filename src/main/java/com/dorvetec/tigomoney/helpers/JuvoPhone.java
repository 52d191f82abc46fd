/*
 * Converts phone numbers between digit-only international form and national form, mostly around
 * Paraguay's 595 prefix. toInternationalNumber adds a country prefix chosen by
 * AppComponent.getCountry(). toNationalFormat parses with libphonenumber under region PY and
 * stores its results in a static map shared across calls. isValidMsisdn checks the Paraguayan
 * digit layout, and stripNonDigits, which turns blank or null input into an empty string,
 * underlies most of these methods.
 */
package com.dorvetec.tigomoney.helpers;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import timber.log.Timber;

// Formatting and validation helpers for MSISDNs
public class JuvoPhone {

    /**
     * Keys are the inputs after a '+' has been added to 595 numbers. Entries are only ever added.
     */
    private static HashMap<String, String> formatCache = new HashMap<>();

    public static String toInternationalNumber(String number) {
        try {
            number = stripNonDigits(number);
            switch (AppComponent.getCountry()) {
                case PARAGUAY:
                    // For example, '981 123456' strips to the nine digits 981123456 and becomes
                    // 595981123456.
                    if (number.length() == 9) {
                        return ("595" + number);
                    }
                    // A national number with a leading zero loses the zero
                    if (number.length() == 10 && number.startsWith("0")) {
                        return ("595" + number.substring(1, number.length()));
                    }
                    return number;
                case HONDURAS:
                case ELSALVADOR:
                case BOLIVIA:
                    // Eight-digit numbers get 504, 503 or 591 by country, so 99887766 in Honduras
                    // becomes 50499887766. Other lengths fall through to the default and come back
                    // as bare digits.
                    if (number.length() == 8) {
                        return ((AppComponent.getCountry() == Country.HONDURAS ? "504" : AppComponent.getCountry() == Country.ELSALVADOR ? "503" : "591") + number);
                    }
                default:
                    break;
            }
        } catch (NullPointerException npe) {}

        // After a NullPointerException, such as one from a null country, the digits stripped
        // earlier are returned.
        return number;
    }

    public static String toNationalFormat(String number) {
        if (StringUtils.isBlank(number)) {
            return "";
        }

        // The '+' lets libphonenumber read 595 as a country code instead of as part of a national
        // number under region PY.
        if (number.startsWith("595")) {
            number = "+" + number;
        }

        // 1. First check the cache
        String cached = formatCache.get(number);
        if (!StringUtils.isBlank(cached)) {
            Timber.i("formatToNational cache hit");
            return cached;
        }
        Timber.i("formatToNational: %s ", number);

        // 2. Format the number in national format
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String formattedNumber = phoneUtil.format(phoneUtil.parse(number, "PY"), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            formattedNumber = formattedNumber.replace(" ", "");
            // A result shorter than nine characters is replaced by the input without '+'. Either
            // way, the value is cached.
            if (formattedNumber.length() < 9) {
                formattedNumber = number.replace("+", "");
            }
            formatCache.put(number, formattedNumber);
            return formattedNumber;
        } catch (NumberParseException e) {
            Timber.w(e, "JuvoPhone.formatToNational");
        }
        // When parsing fails, the input is returned with any '+' that was added, and nothing is
        // cached.
        return number;
    }

    public static String toNationalDigits(String number) {
        return stripNonDigits(toNationalFormat(number));
    }

    public static String getCountryCallingCode() {
      return "595";
    }

    public static String getCallingCode(String number) {
        String countryCode = "";
        if (number.length() > 0) {
            // Parsing with a null region only succeeds for numbers that start with '+', so one is
            // added; '595981123456' yields 595. A null number throws NullPointerException at
            // length().
            if (number.charAt(0) != '+') {
                number = "+" + number;
            }

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                countryCode = String.valueOf(phoneUtil.parse(number, null).getCountryCode());
            } catch (NumberParseException e) {
                countryCode = "";
            }
        }

        return countryCode;
    }

    public static String stripNonDigits(String number) {
        return (!StringUtils.isBlank(number)) ? number.replaceAll("[^\\d]", "") : "";
    }

    public static boolean isValidMsisdn(String number) {
        // After separators are stripped, this accepts 595 followed by nine digits or 0 followed by
        // nine digits. '+595 981 123456' and '0981-123456' pass, while '981123456' fails.
        Pattern p = Pattern.compile("(595|0)\\d{9}");
        String numDigits;
        try {
            numDigits = stripNonDigits(number);
            Timber.d("JuvoPhone.verifyMsisdn in:%s out:%s", number, numDigits);
            return p.matcher(numDigits).matches();
        } catch (NullPointerException npe) {
            return false;
        }
    }
}
