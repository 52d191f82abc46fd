/*
 * Implements TransactionHistoryDao with one call that fetches ledger entries between from and to
 * through the authorised service, passing both bounds on unchanged.
 */
package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.LedgerEntry;
import com.dorvetec.tigomoney.data.model.TransactionHistoryDao;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;

import java.util.List;

import io.reactivex.SingleSource;
import io.reactivex.Single;

public class TransactionHistoryService extends BaseRemoteService implements TransactionHistoryDao {

    public TransactionHistoryService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public Single<List<LedgerEntry>> getTransactionsHistory(String from, String to) {
        return serviceProvider.getAuthorisedService()
                .flatMap(authorizedService -> authorizedService.getTransactions(from, to))
                .compose(this::handleHistoryError);
    }

    private SingleSource handleHistoryError(Single<List<LedgerEntry>> source) {
        // No verifier, so statuses follow the default table: for example 401 gives -1 and 503
        // gives -3.
        return handleErrors(source, null);
    }
}
