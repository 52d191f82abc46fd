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

import m.a.a0;
import m.a.b;
import m.a.f;
import m.a.y;

/**
 * None of these calls passes a verifier, so a 403 maps to -6 here. Bill payment maps a 403 to 1,
 * and top-up maps it to 0.
 */
public class ImtService extends BaseRemoteService implements ImtApi {

    public ImtService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public y<KycLevel> getKycLevel() {
        return serviceProvider.getAuthorisedService()
                .l(AuthorisedService::getKycLevel)
                .d(this::handleKycLevelError);
    }

    @Override
    public y<ImtOrder> getOrderDetails(String orderId, ImtProvider provider) {
        // The order is looked up by its id together with the provider's id.
        return serviceProvider.getAuthorisedService()
                .l(authorizedService -> authorizedService.getImtOrder(orderId, provider.id()))
                .d(this::handleOrderError);
    }

    @Override
    public b updateKycInfo(KycDetails info) {
        return serviceProvider.getAuthorisedService()
                .m(authorizedService -> authorizedService.updateKyc(info))
                .h(this::handleKycUpdateError);
    }

    @Override
    public y<ProvidersResponse> getImtProviders() {
        return serviceProvider.getAuthorisedService()
                .l(AuthorisedService::getImtProviders)
                .d(this::handleProvidersError);
    }

    @Override
    public y<TransactionResult> claimImt(ImtProvider provider, ImtOrder order, String pin,
                                         long amount) {
        // Sends both of the order's amounts and currencies plus the separately given amount. The
        // receiver's names come from the order, and the provider is identified only by id.
        return serviceProvider.getAuthorisedService()
                .l(authorizedService -> authorizedService.claimImt(order.id(),
                        order.localAmount(), order.originalAmount(), amount,
                        order.localCurrency(), order.originalCurrency(),
                        order.receiver().firstName(), order.receiver().lastName(),
                        provider.id(), pin))
                .d(this::handleClaimError);
    }

    private a0 handleClaimError(y<TransactionResult> o) {
        return handleErrors(o, null);
    }

    private a0 handleProvidersError(y<ProvidersResponse> o) {
        return handleErrors(o, null);
    }

    private a0 handleKycLevelError(y<KycLevel> o) {
        return handleErrors(o, null);
    }

    private a0 handleOrderError(y<ImtOrder> o) {
        return handleErrors(o, null);
    }

    private f handleKycUpdateError(b o) {
        return handleErrors(o, null);
    }
}
