/*
 * Converts between cent counts, BigDecimal amounts and display strings for the country returned by
 * AppComponent.getCountry(). Every formatting method ends in formatAmount, which sets both
 * separators explicitly, so grouping and decimal marks follow the country rather than the device
 * locale. In the formatting switches Paraguay gets dot grouping and comma decimals, and all of
 * them except formatOneDecimal truncate its amounts to whole units. parseAmount and parseCents
 * reverse the formatting by stripping symbols and separators before building a BigDecimal.
 */
package com.dorvetec.tigomoney.helpers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import timber.log.Timber;

public class CurrencyFormatter {

    /**
     * Shifts the decimal point two places, so 12345 gives 123.45 and -5 gives -0.05. The result
     * already has scale 2, so the rounding mode never changes the value.
     */
    public static BigDecimal centsToAmount(long cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private static String formatAmount(char groupSeparator, char decimalSeparator, String format,
                                       BigDecimal value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(groupSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        // A new DecimalFormat is built on each call. The part of the pattern after ';' applies to
        // negative values, and digits beyond the pattern are rounded with DecimalFormat's default
        // half-even mode.
        DecimalFormat decimalFormat = new DecimalFormat(format, symbols);
        return decimalFormat.format(value);
    }

    public static long amountToCents(BigDecimal amount) {
        // Rounds half-up to two places before shifting, so 1.005 becomes 1.01 and then 101.
        // longValue keeps only the low 64 bits when the value is too large for a long.
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).longValue();
    }

    public static String formatCurrency(double value) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 arrives slightly above 0.1
        // and the two-decimal pattern prints it as 0.10.
        return formatWithCountry(AppComponent.getCountry(), new BigDecimal(value));
    }

    private static String formatWithCountry(Country country, BigDecimal value) {
        try {
            // Switching on a null country throws NullPointerException, which the catch below turns
            // into an empty string.
            switch (country) {
                case HONDURAS:
                    return formatAmount(',', '.', "L#,##0.00;-L#,##0.00", value);
                case GUATEMALA:
                    return formatAmount(',', '.', "Q#,##0.00;-Q#,##0.00", value);
                case BOLIVIA:
                    return formatAmount(',', '.', "Bs #,##0.00;-Bs #,##0.00", value);
                case PARAGUAY:
                    // Amounts are truncated toward zero to whole units, so 1234.56 prints as
                    // ₲1.234 and -1234.56 prints as -₲1.234.
                    return formatAmount('.', ',', "₲#,##0;-₲#,##0", value.setScale(0, BigDecimal.ROUND_DOWN));
                case USA:
                case ELSALVADOR:
                default:
                    // USA, El Salvador and any unlisted country share this pattern, so 1234.5
                    // prints as $1,234.50 and -3 prints as -$3.00.
                    return formatAmount(',', '.', "$#,##0.00;-$#,##0.00", value);
            }
        } catch (NullPointerException npe) {
            Timber.e(npe, "NullPointerException in JuvoCurrencyFormatter");
        } catch (IllegalArgumentException iae) {
            Timber.e(iae, "IllegalArgumentException null passed to BigDecimal constructor");
        }
        // Reached only after one of the caught exceptions has been logged.
        return "";
    }

    /**
     * Formats currency to the local country settings
     *
     * @param cents amount in cents, e.g. 12345 for $123.45
     * @return formatted string
     */
    public static String formatCents(long cents) {
        return formatWithCountry(AppComponent.getCountry(), centsToAmount(cents));
    }

    /**
     * Formats currency from cents to the local country settings; the unit does not change the result
     *
     * @param unit  the currency unit, must not be null
     * @param cents amount in cents, e.g. 12345 for $123.45
     * @return formatted string
     */
    public static String formatCentsWithUnit(String unit, long cents) {
        // movePointLeft on the scale-0 value built from the string gives scale 2, so 12345 becomes
        // 123.45, the same as centsToAmount.
        BigDecimal value = new BigDecimal(Long.toString(cents)).movePointLeft(2);
        // A null unit makes this switch throw NullPointerException, and nothing here catches it.
        switch (unit) {
            case "raw_cents":
            case "Gs.":
            default:
                return formatWithCountry(AppComponent.getCountry(), value);
        }
    }

    /**
     * Return the amount with number format, with a decimal separator appropriate for the country
     * formatted with a thousands separator
     *
     * @param cents amount in cents
     * @return formatted amount without currency symbol
     */
    public static String formatCentsNoSymbol(long cents) {
        BigDecimal value = CurrencyFormatter.centsToAmount(cents);
        // This method has no exception handling, unlike formatWithCountry, so a
        // NullPointerException from a null country reaches the caller.
        switch (AppComponent.getCountry()) {
            case PARAGUAY:
                // For example, 123456 cents becomes 1234.56, is truncated to 1234 and prints as
                // 1.234.
                return formatAmount('.', ',', "#,##0;-#,##0", value.setScale(0, BigDecimal.ROUND_DOWN));
            default:
                return formatAmount(',', '.', "#,##0.00;-#,##0.00", value);
        }
    }

    public static String formatOneDecimal(double value) {
        // The patterns keep one decimal, and DecimalFormat rounds half-even, so 2.25 prints as
        // 2.2.
        BigDecimal bd = new BigDecimal(value);
        try {
            switch (AppComponent.getCountry()) {
                case HONDURAS:
                    return formatAmount(',', '.', "#,##0.0;-L#,##0.0", bd);
                case GUATEMALA:
                    return formatAmount(',', '.', "#,##0.0;-Q#,##0.0", bd);
                case BOLIVIA:
                    return formatAmount(',', '.', "#,##0.0;-Bs #,##0.0;", bd);
                case PARAGUAY:
                    // Paraguay keeps one decimal here, with a comma as the decimal mark, so 1234.5
                    // prints as 1.234,5.
                    return formatAmount('.', ',', "#,##0.0;-#,##0.0", bd);
                case USA:
                case ELSALVADOR:
                default:
                    return formatAmount(',', '.', "#,##0.0;-$#,##0.0", bd);
            }
        } catch (NullPointerException npe) {
            Timber.e(npe, "NullPointerException in JuvoCurrencyFormatter");
        } catch (IllegalArgumentException iae) {
            Timber.e(iae, "IllegalArgumentException null passed to BigDecimal constructor");
        }

        return "";
    }

    // We assume that our argument had zero cents, e.g. 1234 for L1,234
    public static String formatWholeDouble(double value) {
        return formatWhole(new BigDecimal(value));
    }

    public static String formatWhole(BigDecimal value) {
        try {
            switch (AppComponent.getCountry()) {
                case PARAGUAY:
                    // The value is truncated first, so 1234.9 prints as 1.234.
                    return formatAmount('.', ',', "#,##0;-#,##0", value.setScale(0, BigDecimal.ROUND_DOWN));
                case BOLIVIA:
                    return formatAmount(',', '.', "#,##0;-#,##0;", value);
                default:
                    // These patterns have no fraction, so DecimalFormat rounds rather than
                    // truncates: under half-even, 2.5 prints as 2 and 3.5 prints as 4.
                    return formatAmount(',', '.', "#,##0;-#,##0", value);
            }
        } catch (NullPointerException npe) {
            Timber.e(npe, "NullPointerException in JuvoCurrencyFormatter");
        } catch (IllegalArgumentException iae) {
            Timber.e(iae, "IllegalArgumentException null passed to BigDecimal constructor");
        }

        return "";
    }

    public static String getCurrencyCode() {
        switch (AppComponent.getCountry()) {
            case HONDURAS:
                return "HNL";
            case GUATEMALA:
                return "GTQ";
            case BOLIVIA:
                return "BOB";
            case USA:
            case ELSALVADOR:
                return "USD";
            // Paraguay and any country without its own case get PYG.
            default:
                return "PYG";
        }
    }

    public static String currencyCode() {
        return getCurrencyCode();
    }

    public static BigDecimal centsToDecimal(long cents) {
        return centsToAmount(cents);
    }

    /**
     * Same as formatCents: the amount is in cents.
     */
    public static String format(long cents) {
        return formatCents(cents);
    }

    public static String getCurrencySymbol() {
        switch (AppComponent.getCountry()) {
            case PARAGUAY:
                return "₲";
            case HONDURAS:
                return "L";
            case ELSALVADOR:
            case USA:
                return "$";
            case BOLIVIA:
                return "Bs";
            case GUATEMALA:
                return "Q";
            default:
                // Countries without a case get an empty symbol, whereas getCurrencyCode falls back
                // to PYG.
                return "";
        }
    }

    /**
     * Only digits and the country's decimal mark are kept, so symbols, grouping and the minus sign
     * are dropped: '-L1,234.50' parses as 1234.50. If no digits remain, or more than one decimal
     * mark does, BigDecimal throws NumberFormatException.
     */
    public static BigDecimal parseAmount(String price) throws NumberFormatException {
        switch (AppComponent.getCountry()) {
            case PARAGUAY:
                // Keep digits and the decimal comma, then read the comma as a decimal point
                String priceDotMinus = price.replaceAll("[^0-9,]", "").replaceAll(",", ".");
                // For example, '₲1.234' becomes '1234' and '1.234,56' becomes '1234.56'; both end
                // as 1234.
                return new BigDecimal(priceDotMinus).setScale(0, BigDecimal.ROUND_DOWN);
            case HONDURAS:
            case GUATEMALA:
            case BOLIVIA:
            case ELSALVADOR:
            case USA:
            default:
                String priceIntl = price.replaceAll("[^0-9\\.]", "");
                return new BigDecimal(priceIntl);
        }
    }

    public static long parseCents(String price) throws NumberFormatException {
        // In Paraguay '1.234,56' becomes 1234 and then 123400 cents. Elsewhere 'L12.345' rounds
        // half-up to 12.35, which gives 1235.
        return amountToCents(parseAmount(price));
    }
}
