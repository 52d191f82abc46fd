/*
 * Keeps the service, the tracker and the token flag passed in; all are final and set once at
 * construction.
 */
package com.dorvetec.tigomoney.viewmodel;

import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.domain.service.PendingTransactionService;

/**
 * View model of the pending-authorization screens: the repository of pending transactions, the
 * tracker and whether an approval asks for the security code first.
 */
public class PendingTransactionViewModel extends BaseViewModel {

    final EventTracker analytics;
    final PendingTransactionService repository;
    final boolean useToken;

    public PendingTransactionViewModel(EventTracker analytics, PendingTransactionService repository, Boolean useToken) {
        this.analytics = analytics;
        this.repository = repository;
        // Unboxed on assignment, so a null useToken throws a NullPointerException here.
        this.useToken = useToken;
    }
}
