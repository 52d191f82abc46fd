/*
 * Implements PendingTransactionDao: listing pending transactions, declining one by id, and
 * completing one with a PIN, each through the authorised service with failures mapped to
 * ApiError2. Listing and completing add verifiers that return code 1 for a 404 and a 403
 * respectively, while declining uses the default table.
 */
package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.ApiError2;
import com.dorvetec.tigomoney.model.PendingTransactionDao;
import com.dorvetec.tigomoney.model.Transaction;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;

import java.util.List;

import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.HttpException;

public class PendingTransactionService extends BaseRemoteService implements PendingTransactionDao {

    public PendingTransactionService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public Single<List<Transaction>> getPendingTransactions() {
        return serviceProvider.getAuthorisedService()
                .flatMap(AuthorisedService::getPendingTransactions)
                .compose(this::handlePendingError);
    }

    @Override
    public Completable declineTransaction(String id) {
        // Declining yields no value, so the call is a Completable; a 403 here maps to -6 through
        // the default table.
        return serviceProvider.getAuthorisedService()
                .flatMapCompletable(authorizedService -> authorizedService.declinePendingTransaction(id))
                .compose(this::handleDeclineError);
    }

    @Override
    public Single<TransactionResult> completeTransaction(String id, String pin) {
        // The PIN travels with the transaction id in the completion request.
        return serviceProvider.getAuthorisedService()
                .flatMap(authorizedService -> authorizedService.completePendingTransaction(id, pin))
                .compose(this::handleCompleteError);
    }

    private SingleSource handleCompleteError(Single<TransactionResult> o) {
        return handleErrors(o, this::mapForbiddenPendingError);
    }

    private CompletableSource handleDeclineError(Completable o) {
        // No verifier, so statuses follow the default table.
        return handleErrors(o, null);
    }

    private SingleSource handlePendingError(Single<List<Transaction>> o) {
        // A 404 on the pending list becomes ApiError2(1) with no parsed body, and other statuses
        // use the default table. Code 1 also means a 403 on completion, so the operation tells the
        // two cases apart.
        return handleErrors(o, error ->
                error.code() == 404 ? Observable.error(new ApiError2(1)) : null);
    }

    /**
     * A 403 gives code 1 with the body parsed by createError; returning null for any other status,
     * such as 500, leaves it to the default table, which gives -2.
     */
    private Observable mapForbiddenPendingError(HttpException exception) {
        if (exception.code() == 403) {
            return Observable.error(createError(1, exception));
        }
        return null;
    }
}
