/*
 * Holds the ImtRepository, the tracker and the currency string, all final and given at
 * construction, so the currency stays the same for the view model's lifetime.
 */
package com.dorvetec.tigomoney.viewmodel;

import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.login.ImtRepository;

/**
 * View model of the remittance search by sender, with the local currency of the remittance
 * settings (Config.imt).
 */
public class ImtSenderViewModel extends BaseViewModel {

    final ImtRepository repository;
    final EventTracker analytics;
    final String currency;

    public ImtSenderViewModel(ImtRepository repository, EventTracker analytics, String currency) {
        this.repository = repository;
        this.analytics = analytics;
        this.currency = currency;
    }
}
