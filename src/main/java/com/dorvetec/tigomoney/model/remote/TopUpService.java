/*
 * Implements TopUpDao: fee lookup for a top-up amount, the list of available top-ups, and sending
 * a top-up. Each call goes through the authorised service and maps failures to ApiError2; sending
 * adds a verifier for 403 and builds its request with a fresh random reference and the device id
 * fixed at construction.
 */
package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.data.model.TopUpDao;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;

import java.util.List;
import java.util.UUID;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.HttpException;

public class TopUpService extends BaseRemoteService implements TopUpDao {

    /**
     * Type sent with the amount and currency when asking for fees.
     */
    static final String TOP_UP_TYPE = "topup";
    /**
     * Included in every sendTopUp request.
     */
    private final String deviceUid;

    public TopUpService(ServicesProvider serviceProvider, String deviceUid) {
        super(serviceProvider);
        this.deviceUid = deviceUid;
    }

    @Override
    public Single<FeeItem> getFees(long amount, String currency) {
        return serviceProvider.getAuthorisedService()
                .flatMap(authorizedService -> authorizedService.getTransactionFeeByType(amount,
                        TOP_UP_TYPE, currency))
                .compose(this::handleFeesError);
    }

    @Override
    public Single<List<DonationItem>> getAvailableTopUps() {
        return serviceProvider.getAuthorisedService()
                .flatMap(AuthorisedService::getTopUps)
                .compose(this::handleTopUpsError);
    }

    @Override
    public Single<TransactionResult> sendTopUp(long amount, String phoneNumber, String networkCode, String pin) {
        // The request is built inside flatMap, so its reference is made when the service is
        // emitted, and each new subscription, such as a retry, gets a new reference.
        return serviceProvider.getAuthorisedService()
                .flatMap(authorizedService ->
                        sendTopUpRequest(amount, phoneNumber, networkCode, pin, authorizedService))
                .compose(this::handleSendTopUpError);
    }

    private SingleSource handleSendTopUpError(Single<TransactionResult> o) {
        return handleErrors(o, this::mapForbiddenTopUpError);
    }

    private SingleSource sendTopUpRequest(long amount, String phoneNumber, String networkCode, String pin,
                                AuthorisedService authorisedService) throws Exception {
        // A random UUID as text, new for every request.
        String reference = UUID.randomUUID().toString();
        return authorisedService.sendTopUp(amount, reference, phoneNumber, networkCode, deviceUid,
                pin);
    }

    private Observable mapForbiddenTopUpError(HttpException exception) {
        if (exception.code() == 403) {
            // A 403 here gives code 0, unlike the code 1 used by the bill and pending-transaction
            // services; other statuses return null and fall to the default table.
            return Observable.error(createError(0, exception));
        }
        return null;
    }

    private SingleSource handleTopUpsError(Single<List<DonationItem>> o) {
        return handleErrors(o, null);
    }

    private SingleSource handleFeesError(Single<FeeItem> o) {
        return handleErrors(o, null);
    }
}
