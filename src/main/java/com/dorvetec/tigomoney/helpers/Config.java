/*
 * Gathers the app's feature switches as static methods and fields that are read at the point of
 * use. Most of them answer a fixed value, so such a switch changes only with a rebuild.
 * westernUnionEnabled is an AtomicBoolean and can be flipped at run time, and every reader sees
 * the new value. imt and TigoShop.WEB_URL are computed once, when their class is first loaded,
 * from the currency code and base URL of that moment.
 */
package com.dorvetec.tigomoney.helpers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one home of the feature switches. Every existing feature is on; skipsTerms (a bypass, not a
 * feature) is off.
 */
public final class Config {

    /**
     * Western Union providers (those with an empty id) are offered for remittance pick-up.
     */
    public static final AtomicBoolean westernUnionEnabled = new AtomicBoolean(true);

    /**
     * Remittance settings: the value is the local currency code the remittance screens report.
     */
    public static final Setting<String> imt = new Setting<>(CurrencyFormatter.getCurrencyCode());

    /**
     * Static members only; no instances.
     */
    private Config() {
    }

    /**
     * Payments and approvals ask for the SMS security code before they are sent.
     */
    public static boolean isTokenRequired() {
        return true;
    }

    /**
     * A failed login response leaves the session msisdn and PIN untouched.
     */
    public static boolean keepsSessionOnFailedLogin() {
        return true;
    }

    /**
     * Bill payment fetches the fee before paying.
     */
    public static boolean isBillFeeEnabled() {
        // Tied to areFeesEnabled, so turning fees off also stops the bill fee lookup.
        return areFeesEnabled();
    }

    public static boolean areFeesEnabled() {
        return true;
    }

    public static boolean isDonationsEnabled() {
        return true;
    }

    public static boolean isDonationEnabled() {
        // Returns whatever isDonationsEnabled returns, so the two switches can never disagree.
        return isDonationsEnabled();
    }

    public static boolean isCashInEnabled() {
        return true;
    }

    public static boolean skipsTerms() {
        return false;
    }

    /**
     * A PIN change authenticates with the PIN the user typed as the current one, not the one held
     * in the session.
     */
    public static boolean isStoredPinEnabled() {
        return true;
    }

    /**
     * Immutable holder for one configured value; its package-private constructor means only code
     * in helpers can create one.
     */
    public static final class Setting<T> {
        private final T value;

        Setting(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    /**
     * Switches for screens and flows; each method answers true.
     */
    public static final class FeatureFlags {

        private FeatureFlags() {
        }

        /**
         * A scanned QR's expiry date is checked even when its reason matches.
         */
        public static boolean alwaysCheckExpiry() {
            return true;
        }

        public static boolean isBillPaymentEnabled() {
            return true;
        }

        public static boolean isLocalesEnabled() {
            return true;
        }

        public static boolean isRemittanceEnabled() {
            return true;
        }

        public static boolean isRequestMoneyEnabled() {
            return true;
        }

        public static boolean isQrEnabled() {
            return true;
        }

        public static boolean isCreditCardBannerEnabled() {
            return true;
        }
    }

    public static final class FeatureFlags2 {

        private FeatureFlags2() {
        }

        public static boolean isPendingTransactionsEnabled() {
            return true;
        }
    }

    /**
     * Further switches for amount entry, fees, live detection and payment orders; each answers
     * true.
     */
    public static final class FeatureFlags3 {

        private FeatureFlags3() {
        }

        public static boolean isLiveDetectionEnabled() {
            return true;
        }

        public static boolean isQrFeeEnabled() {
            return true;
        }

        public static boolean isPaymentOrderFlowEnabled() {
            return true;
        }

        public static boolean isCentsFormatEnabled() {
            return true;
        }

        public static boolean isAmountPrefillEnabled() {
            return true;
        }

        public static boolean isFeeRequestStepEnabled() {
            return true;
        }

        public static boolean isNumericAmountInputEnabled() {
            return true;
        }
    }

    public static final class Bills {

        private Bills() {
        }

        /**
         * No company is configured to force a single bill selection.
         */
        public static boolean isSingleSelect(String companyCode) {
            return false;
        }
    }

    /**
     * WEB_URL is read from ServerSettings.baseUrl once, when TigoShop is first used; a later
     * change to the base URL property does not reach it.
     */
    public static final class TigoShop {

        /**
         * Shop page opened in the browser when the shop app is not installed; served by the
         * wallet server of the settings.
         */
        public static final String WEB_URL = ServerSettings.baseUrl() + "shop";

        private TigoShop() {
        }
    }
}
