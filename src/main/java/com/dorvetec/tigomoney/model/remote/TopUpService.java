package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.data.model.TopUpDao;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;

import java.util.List;
import java.util.UUID;

import m.a.a0;
import m.a.p_2;
import m.a.y;

import retrofit2.HttpException;

public class TopUpService extends BaseRemoteService implements TopUpDao {

    /**
     * Transaction type sent with the fee lookup so that top-up fees are returned.
     */
    static final String TOP_UP_TYPE = "topup";
    private final String deviceUid;

    public TopUpService(ServicesProvider serviceProvider, String deviceUid) {
        super(serviceProvider);
        // Fixed when the service is built, and sent with every top-up request.
        this.deviceUid = deviceUid;
    }

    @Override
    public y<FeeItem> getFees(long amount, String currency) {
        return serviceProvider.getAuthorisedService()
                .l(authorizedService -> authorizedService.getTransactionFeeByType(amount,
                        TOP_UP_TYPE, currency))
                .d(this::handleFeesError);
    }

    @Override
    public y<List<DonationItem>> getAvailableTopUps() {
        return serviceProvider.getAuthorisedService()
                .l(AuthorisedService::getTopUps)
                .d(this::handleTopUpsError);
    }

    @Override
    public y<TransactionResult> sendTopUp(long amount, String phoneNumber, String networkCode, String pin) {
        return serviceProvider.getAuthorisedService()
                .l(authorizedService ->
                        sendTopUpRequest(amount, phoneNumber, networkCode, pin, authorizedService))
                .d(this::handleSendTopUpError);
    }

    private a0 handleSendTopUpError(y<TransactionResult> o) {
        return handleErrors(o, this::mapForbiddenTopUpError);
    }

    private a0 sendTopUpRequest(long amount, String phoneNumber, String networkCode, String pin,
                                AuthorisedService authorisedService) throws Exception {
        // Generated inside the request lambda, so each invocation, including a resubscription,
        // sends a new random reference.
        String reference = UUID.randomUUID().toString();
        return authorisedService.sendTopUp(amount, reference, phoneNumber, networkCode, deviceUid,
                pin);
    }

    /**
     * Unlike bill payment and pending completion, which use 1, a 403 on top-up becomes code 0.
     * Returning null leaves other statuses to the default table.
     */
    private p_2 mapForbiddenTopUpError(HttpException exception) {
        if (exception.code() == 403) {
            return p_2.error(createError(0, exception));
        }
        return null;
    }

    private a0 handleTopUpsError(y<List<DonationItem>> o) {
        return handleErrors(o, null);
    }

    private a0 handleFeesError(y<FeeItem> o) {
        return handleErrors(o, null);
    }
}
