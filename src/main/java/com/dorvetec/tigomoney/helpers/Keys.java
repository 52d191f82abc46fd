/*
 * Models selectable payee entries and provides a shared comparator for sorting them. A Key is a
 * named contact, a write-in key holding a typed number, or the reset key, and its type string
 * tells these apart. Write-in keys hide their name from getPayeeName, so their display name is
 * always the number. The phone-related getters build on getNationalNumber, which formats the
 * number once through JuvoPhone and caches the result on the key.
 */
package com.dorvetec.tigomoney.helpers;

import com.dorvetec.tigomoney.model.contacts.Contact;

import java.util.Comparator;

public class Keys {
    /**
     * A single reset key created when the class loads. isResetKey compares only the type, so any
     * key built by createResetKey also matches.
     */
    public final static Key resetKey = Key.createResetKey();

    public static final Comparator<Key> keyComparator =
            new Comparator<Key>() {
                @Override
                public int compare(Key k1, Key k2) {
                    // Orders keys by display name with the case-sensitive String.compareTo, so
                    // 'ana' sorts after 'Zoe'. Both keys need a non-null display name, which means
                    // a name or a number.
                    return k1.compareTo(k2);
                }
            };

    public static class Key implements Comparable<Key> {

        public final static String RESET_KEY = "RX_RESET_KEY";
        public final static String WRITE_IN_KEY = "WRITE_IN_KEY";

        private final String type;
        private final String name;

        private final String alias;

        private final String number;

        private final String note;

        /**
         * Filled in lazily by getNationalNumber. It is the only field that changes after
         * construction.
         */
        private String nationalNumber;

        public Key(String type, String name, String alias, String number) {
            this(type, name, alias, number, null);
        }

        public Key(String type, String name, String alias, String number, String note) {
            this.type = type;
            this.name = name;
            this.alias = alias;
            this.number = number;
            this.note = note;
        }

        public static Key createResetKey() {
            // The reset key has no number, so hasNumber is false and getNationalNumber returns
            // null for it.
            return new Key(RESET_KEY, null, null, null);
        }

        public static Key createWriteInKey(String writeInNumber) {
            // The default name is stored, but getPayeeName returns null for write-in keys, so the
            // name is visible only through getName.
            return createWriteInKeyNamed(writeInNumber, "Enviar a");
        }

        public static Key createWriteInKeyNamed(String writeInNumber, String name) {
            return (new Key(WRITE_IN_KEY, name, null, writeInNumber));
        }

        public Contact toContact() {
            // A write-in key passes a null name here, because getPayeeName hides its name.
            return new Contact(this.getNumber(), this.getPayeeName(), this.getAlias());
        }

        @Override
        public int compareTo(Key another) {
            return this.getDisplayName().compareTo(another.getDisplayName());
        }

        /**
         * Returns the name if this key has one and is not a write-in key, else returns the phone number
         */
        public String getDisplayName() {
            if (WRITE_IN_KEY.equals(type) || !hasName()) {
                return number;
            } else {
                return name;
            }
        }

        // Provides the number's digits in international form
        public String getDialNumber() {
            // For example, a national form of '0981 123456' strips to 0981123456 and becomes
            // 595981123456 in Paraguay. A key without a number gives an empty string, because
            // stripNonDigits maps null to an empty string.
            String digits = JuvoPhone.stripNonDigits(getNationalNumber());
            if (digits.isEmpty()) {
                return "";
            } else {
                return JuvoPhone.toInternationalNumber(digits);
            }
        }

        public String getNationalNumber() {
            // Once a number exists, the national form is computed at most once per key. number is
            // final, so the cached value never goes stale. A key without a number keeps null here.
            if (nationalNumber == null && hasNumber()) {
                nationalNumber = JuvoPhone.toNationalFormat(number);
            }
            return nationalNumber;
        }

        public String getDigits() {
            return (JuvoPhone.stripNonDigits(getNationalNumber()));
        }

        /**
         * Returns the MSISDN followed by the note, if extant, in parentheses
         */
        public String getFullLabel() {
            // Format phone fields nicely
            StringBuilder fullLabel;
            // Only numbers that match the MSISDN layout are reformatted; any other number is shown
            // exactly as stored. For example, '0981123456' with the note 'Casa' gives its national
            // form followed by ' (Casa)'.
            if (JuvoPhone.isValidMsisdn(number)) {
                fullLabel = new StringBuilder(getNationalNumber());
            } else {
                fullLabel = new StringBuilder(number);
            }

            if (hasNote()) {
                fullLabel.append(" ");
                fullLabel.append("(");
                fullLabel.append(note);
                fullLabel.append(")");
            }
            return fullLabel.toString();
        }

        public boolean hasNote() {
            return !StringUtils.isBlank(note);
        }

        public boolean hasName() {
            return !StringUtils.isBlank(getPayeeName());
        }

        public boolean hasNumber() {
            return !StringUtils.isBlank(number);
        }

        public boolean hasAlias() {
            return !StringUtils.isBlank(alias);
        }

        public boolean isResetKey() {
            return RESET_KEY.equals(type);
        }

        public boolean isWriteInKey() {
            return WRITE_IN_KEY.equals(type);
        }

        public String getPayeeName() {
            // A write-in key's name is a label such as 'Enviar a', not a payee, so null is
            // returned and hasName is false for these keys.
            if (WRITE_IN_KEY.equals(type)) {
                return null;
            } else {
                return (name);
            }
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getAlias() {
            return alias;
        }
    }
}
