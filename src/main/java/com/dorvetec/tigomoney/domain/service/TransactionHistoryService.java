/*
 * Declares loading ledger history, loading it only when nothing is cached, and observing the
 * cached list.
 */
package com.dorvetec.tigomoney.domain.service;

import com.dorvetec.tigomoney.model.LedgerEntry;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface TransactionHistoryService {

    Single<List<LedgerEntry>> loadTransactionsHistory();

    Single<List<LedgerEntry>> loadTransactionsHistoryIfCacheIsEmpty();

    Observable<List<LedgerEntry>> observerTransactionsHistoryCache();
}
