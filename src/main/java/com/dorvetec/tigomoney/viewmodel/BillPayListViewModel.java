/*
 * Keeps the BillPayRepository given at construction for the bill list screen and holds nothing
 * else.
 */
package com.dorvetec.tigomoney.viewmodel;

import com.dorvetec.tigomoney.login.BillPayRepository;

/**
 * View model of the list of a company's bills.
 */
public class BillPayListViewModel extends BaseViewModel {

    final BillPayRepository repository;

    public BillPayListViewModel(BillPayRepository repository) {
        this.repository = repository;
    }
}
