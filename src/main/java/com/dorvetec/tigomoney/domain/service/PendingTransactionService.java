package com.dorvetec.tigomoney.domain.service;

import com.dorvetec.tigomoney.model.Transaction;
import com.dorvetec.tigomoney.model.TransactionResult;

import m.a.p_2;
import m.a.y;

public interface PendingTransactionService {

    /**
     * Passed to refreshPendingTransactions so callers state what triggered the refresh.
     */
    enum RefreshReason {
        SMS_NOTIFICATION, MANUAL_REFRESH, AUTO_REFRESH, APP_START
    }

    m.a.b refreshPendingTransactions(RefreshReason reason);

    p_2<Transaction> observePendingTransactionEvents();

    /**
     * The account balance travels with the approval request.
     */
    y<TransactionResult> approveTransaction(Transaction transaction, String accountBalance);

    m.a.b rejectTransaction(Transaction transaction);
}
