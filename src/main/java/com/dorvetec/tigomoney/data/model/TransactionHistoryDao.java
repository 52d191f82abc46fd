/*
 * Declares one Single call that lists ledger entries between from and to.
 */
package com.dorvetec.tigomoney.data.model;

import com.dorvetec.tigomoney.model.LedgerEntry;

import java.util.List;

import io.reactivex.Single;

public interface TransactionHistoryDao {

    Single<List<LedgerEntry>> getTransactionsHistory(String from, String to);
}
