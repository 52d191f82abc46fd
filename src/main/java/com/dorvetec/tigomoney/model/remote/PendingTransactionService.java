package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.ApiError;
import com.dorvetec.tigomoney.model.PendingTransactionDao;
import com.dorvetec.tigomoney.model.Transaction;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;

import java.util.List;

import m.a.a0;
import m.a.b;
import m.a.f;
import m.a.p_2;
import m.a.y;

import retrofit2.HttpException;

public class PendingTransactionService extends BaseRemoteService implements PendingTransactionDao {

    public PendingTransactionService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public y<List<Transaction>> getPendingTransactions() {
        return serviceProvider.getAuthorisedService()
                .l(AuthorisedService::getPendingTransactions)
                .d(this::handlePendingError);
    }

    @Override
    public b declineTransaction(String id) {
        return serviceProvider.getAuthorisedService()
                .m(authorizedService -> authorizedService.declinePendingTransaction(id))
                .h(this::handleDeclineError);
    }

    @Override
    public y<TransactionResult> completeTransaction(String id, String pin) {
        return serviceProvider.getAuthorisedService()
                .l(authorizedService -> authorizedService.completePendingTransaction(id, pin))
                .d(this::handleCompleteError);
    }

    /**
     * A 403 on completion becomes code 1. Decline has no override, so a 403 there stays -6.
     */
    private a0 handleCompleteError(y<TransactionResult> o) {
        return handleErrors(o, this::mapForbiddenPendingError);
    }

    private f handleDeclineError(b o) {
        return handleErrors(o, null);
    }

    private a0 handlePendingError(y<List<Transaction>> o) {
        // A 404 on the pending list becomes ApiError(1) with no parsed body, and other statuses
        // use the default table. Code 1 also means a 403 on completion, so the operation tells the
        // two cases apart.
        return handleErrors(o, error ->
                error.code() == 404 ? p_2.error(new ApiError(1)) : null);
    }

    private p_2 mapForbiddenPendingError(HttpException exception) {
        if (exception.code() == 403) {
            return p_2.error(createError(1, exception));
        }
        return null;
    }
}
