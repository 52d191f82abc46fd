package com.dorvetec.tigomoney.model;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface ImtApi {

    Single<KycLevel> getKycLevel();

    Single<ImtOrder> getOrderDetails(String orderId, ImtProvider provider);

    Completable updateKycInfo(KycDetails details);

    Single<ProvidersResponse> getImtProviders();

    /**
     * The fee is sent alongside the order's own local and original amounts.
     */
    Single<TransactionResult> claimImt(ImtProvider provider, ImtOrder order, String requestId, long fee);
}
