/*
 * Keeps the BillPayRepository given at construction for the company screen and holds no other
 * state.
 */
package com.dorvetec.tigomoney.viewmodel;

import com.dorvetec.tigomoney.login.BillPayRepository;

/**
 * View model of the bill-pay company screen.
 */
public class BillPayViewModel extends BaseViewModel {

    final BillPayRepository repository;

    public BillPayViewModel(BillPayRepository repository) {
        this.repository = repository;
    }
}
