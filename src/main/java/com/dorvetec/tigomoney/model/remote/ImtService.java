/*
 * Implements ImtApi: reading and updating the KYC level and details, listing IMT providers,
 * fetching an order and claiming it. Each method obtains the authorised service, makes one call
 * and routes failures through handleErrors with no verifier, so every HTTP status follows the
 * default code table. updateKycInfo uses flatMapCompletable because the update yields no value.
 */
package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.ImtApi;
import com.dorvetec.tigomoney.model.ImtOrder;
import com.dorvetec.tigomoney.model.ImtProvider;
import com.dorvetec.tigomoney.model.KycDetails;
import com.dorvetec.tigomoney.model.KycLevel;
import com.dorvetec.tigomoney.model.ProvidersResponse;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;

import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

public class ImtService extends BaseRemoteService implements ImtApi {

    public ImtService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public Single<KycLevel> getKycLevel() {
        return serviceProvider.getAuthorisedService()
                .flatMap(AuthorisedService::getKycLevel)
                .compose(this::handleKycLevelError);
    }

    @Override
    public Single<ImtOrder> getOrderDetails(String orderId, ImtProvider provider) {
        // Only the provider's id is sent along with the order id.
        return serviceProvider.getAuthorisedService()
                .flatMap(authorizedService -> authorizedService.getImtOrder(orderId, provider.id()))
                .compose(this::handleOrderError);
    }

    @Override
    public Completable updateKycInfo(KycDetails info) {
        // The whole KycDetails object is handed to the service call, and completion carries no
        // result.
        return serviceProvider.getAuthorisedService()
                .flatMapCompletable(authorizedService -> authorizedService.updateKyc(info))
                .compose(this::handleKycUpdateError);
    }

    @Override
    public Single<ProvidersResponse> getImtProviders() {
        // Provider list and KYC level take no arguments, so the service methods are passed as
        // method references.
        return serviceProvider.getAuthorisedService()
                .flatMap(AuthorisedService::getImtProviders)
                .compose(this::handleProvidersError);
    }

    @Override
    public Single<TransactionResult> claimImt(ImtProvider provider, ImtOrder order, String requestId,
                                         long fee) {
        // Sends both of the order's amounts and currencies plus the separately given fee. The
        // receiver's names come from the order, and the provider is identified only by id.
        return serviceProvider.getAuthorisedService()
                .flatMap(authorizedService -> authorizedService.claimImt(order.id(),
                        order.localAmount(), order.originalAmount(), fee,
                        order.localCurrency(), order.originalCurrency(),
                        order.receiver().firstName(), order.receiver().lastName(),
                        provider.id(), requestId))
                .compose(this::handleClaimError);
    }

    private SingleSource handleClaimError(Single<TransactionResult> o) {
        // No verifier here, so a 403 on a claim maps to -6 rather than to the code 1 that payBill
        // returns.
        return handleErrors(o, null);
    }

    private SingleSource handleProvidersError(Single<ProvidersResponse> o) {
        return handleErrors(o, null);
    }

    private SingleSource handleKycLevelError(Single<KycLevel> o) {
        return handleErrors(o, null);
    }

    private SingleSource handleOrderError(Single<ImtOrder> o) {
        return handleErrors(o, null);
    }

    private CompletableSource handleKycUpdateError(Completable o) {
        // The Completable overload turns the mapped error into a Completable error, so callers see
        // an ApiError2 just as with the Single calls.
        return handleErrors(o, null);
    }
}
