/*
 * Holds the ImtRepository, the tracker, and the national id and msisdn of the user being
 * registered. All are fixed when the view model is built, and since every field is final, none of
 * them can change later.
 */
package com.dorvetec.tigomoney.viewmodel;

import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.login.ImtRepository;

/**
 * View model of the remittance (KYC) registration of the session user.
 */
public class ImtRegistrationViewModel extends BaseViewModel {

    final ImtRepository repository;
    final EventTracker analytics;
    final String nationalId;
    final String msisdn;

    public ImtRegistrationViewModel(ImtRepository repository, EventTracker analytics, String nationalId, String msisdn) {
        this.repository = repository;
        this.analytics = analytics;
        this.nationalId = nationalId;
        this.msisdn = msisdn;
    }
}
