package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.LedgerEntry;
import com.dorvetec.tigomoney.data.model.TransactionHistoryDao;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;

import java.util.List;

import m.a.a0;
import m.a.y;

public class TransactionHistoryService extends BaseRemoteService implements TransactionHistoryDao {

    public TransactionHistoryService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public y<List<LedgerEntry>> getTransactionsHistory(String from, String to) {
        // The date bounds are passed through unchanged. There is no verifier, so failures use the
        // default table, and a 403 becomes -6.
        return serviceProvider.getAuthorisedService()
                .l(authorizedService -> authorizedService.getTransactions(from, to))
                .d(this::handleHistoryError);
    }

    private a0 handleHistoryError(y<List<LedgerEntry>> source) {
        return handleErrors(source, null);
    }
}
