package com.dorvetec.tigomoney.domain.service;

import com.dorvetec.tigomoney.model.LedgerEntry;

import java.util.List;

import m.a.p_2;
import m.a.y;

public interface TransactionHistoryService {

    y<List<LedgerEntry>> loadTransactionsHistory();

    /**
     * Serves the cached list when one is present; otherwise loads from the network.
     */
    y<List<LedgerEntry>> loadTransactionsHistoryIfCacheIsEmpty();

    p_2<List<LedgerEntry>> observerTransactionsHistoryCache();
}
