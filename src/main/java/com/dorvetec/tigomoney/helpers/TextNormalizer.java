/*
 * Folds names and queries into one comparable form, so that a contains-style match ignores case,
 * accents and spacing; both entry points share the same steps.
 */
package com.dorvetec.tigomoney.helpers;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Gives names and search queries one form: lower case, accents removed, single spaces, trimmed,
 * so that a query matches the names it is a part of.
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        // NFD splits an accented letter into a base letter plus a combining mark, and the \p{M}
        // pass then drops the mark: "  José\tPérez " becomes "jose perez". Locale.ROOT keeps
        // lower-casing the same on every device locale.
        return Normalizer.normalize(name, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("\\s+", " ")
                .trim();
    }

    public static String normalizeQuery(String query) {
        return normalizeName(query);
    }
}
