/*
 * Null-tolerant emptiness checks and thousands grouping for digit strings.
 */
package com.dorvetec.tigomoney.helpers;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(CharSequence value) {
        // Whitespace-only text such as "  " is blank but not empty.
        return value == null || value.toString().trim().isEmpty();
    }

    /**
     * Groups the value in threes from the right, e.g. "1234567" with '.' gives "1.234.567".
     */
    public static String formatWithSeparator(String value, char separator) {
        if (value == null) {
            return "";
        }
        StringBuilder grouped = new StringBuilder();
        // Size of the leftmost group: "12345" has 5 % 3 = 2, so a separator goes before index 2,
        // giving "12.345"; a length that is a multiple of three starts with a full group of three.
        int firstGroup = value.length() % 3 == 0 ? 3 : value.length() % 3;
        for (int i = 0; i < value.length(); i++) {
            if (i > 0 && (i - firstGroup) % 3 == 0) {
                grouped.append(separator);
            }
            grouped.append(value.charAt(i));
        }
        return grouped.toString();
    }
}
