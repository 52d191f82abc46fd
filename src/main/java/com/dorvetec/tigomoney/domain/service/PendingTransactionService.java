/*
 * Declares how pending transactions are refreshed, observed, approved and rejected.
 */
package com.dorvetec.tigomoney.domain.service;

import com.dorvetec.tigomoney.model.Transaction;
import com.dorvetec.tigomoney.model.TransactionResult;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface PendingTransactionService {

    /**
     * Lists the triggers that callers pass to refreshPendingTransactions to describe why it is
     * refreshing.
     */
    enum RefreshReason {
        SMS_NOTIFICATION, MANUAL_REFRESH, AUTO_REFRESH, APP_START
    }

    Completable refreshPendingTransactions(RefreshReason reason);

    Observable<Transaction> observePendingTransactionEvents();

    /**
     * The PIN travels with the approval request.
     */
    Single<TransactionResult> approveTransaction(Transaction transaction, String pin);

    Completable rejectTransaction(Transaction transaction);
}
