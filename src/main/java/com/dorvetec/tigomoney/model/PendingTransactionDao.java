/*
 * Contract for listing pending agent transactions, and for declining one by id or completing one
 * with the user's PIN.
 */
package com.dorvetec.tigomoney.model;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface PendingTransactionDao {

    Single<List<Transaction>> getPendingTransactions();

    Completable declineTransaction(String id);

    Single<TransactionResult> completeTransaction(String id, String pin);
}
