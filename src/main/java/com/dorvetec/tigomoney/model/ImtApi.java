package com.dorvetec.tigomoney.model;

import m.a.b;
import m.a.y;

public interface ImtApi {

    y<KycLevel> getKycLevel();

    y<ImtOrder> getOrderDetails(String orderId, ImtProvider provider);

    b updateKycInfo(KycDetails details);

    y<ProvidersResponse> getImtProviders();

    /**
     * The amount is sent alongside the order's own local and original amounts.
     */
    y<TransactionResult> claimImt(ImtProvider provider, ImtOrder order, String pin, long amount);
}
