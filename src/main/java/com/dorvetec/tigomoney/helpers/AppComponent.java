/*
 * Holds the process-wide component that fixes the country and hands out navigators to the screens.
 */
package com.dorvetec.tigomoney.helpers;

import com.dorvetec.tigomoney.helpers.navigation.FlowNavigator;

/**
 * App-wide component: the country the app runs for and the navigation objects the screens use.
 */
public final class AppComponent {

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AppComponent INSTANCE = new AppComponent();

    private final Navigation navigation = new Navigation();

    private AppComponent() {
    }

    public static AppComponent getInstance() {
        return INSTANCE;
    }

    /**
     * The code is Paraguay-only: currency PYG, calling code 595, region PY.
     */
    public static Country getCountry() {
        return Country.PARAGUAY;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public static final class Navigation {

        /**
         * A new navigator for each caller; the activity saves and restores its state.
         */
        public FlowNavigator getFlowNavigator() {
            // Each call builds a fresh navigator, so two screens never share navigation state.
            return new FlowNavigator();
        }
    }
}
