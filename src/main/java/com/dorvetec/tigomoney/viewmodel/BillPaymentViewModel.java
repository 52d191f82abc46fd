/*
 * Holds the repository, the tracker and two flags, all fixed at construction, for one bill
 * payment.
 */
package com.dorvetec.tigomoney.viewmodel;

import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.login.BillPayRepository;

/**
 * View model of a bill payment: whether the fee is fetched before paying (Config.isBillFeeEnabled)
 * and whether the payment asks for the security code first.
 */
public class BillPaymentViewModel extends BaseViewModel {

    final BillPayRepository repository;
    final EventTracker analytics;
    final boolean feesEnabled;
    final boolean useToken;

    public BillPaymentViewModel(BillPayRepository repository, EventTracker analytics, Boolean feesEnabled, Boolean useToken) {
        this.repository = repository;
        this.analytics = analytics;
        // The Boolean arguments are unboxed here, so a null one throws a NullPointerException when
        // the view model is built.
        this.feesEnabled = feesEnabled;
        this.useToken = useToken;
    }
}
