/*
 * The contract for money-transfer claims. It covers listing providers, reading and updating the
 * caller's KYC data, fetching an order's details for a provider and recipient name, and claiming
 * the order with a request id and fee. It also offers a token refresh.
 */
package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.model.ImtOrder;
import com.dorvetec.tigomoney.model.ImtProvider;
import com.dorvetec.tigomoney.model.KycDetails;
import com.dorvetec.tigomoney.model.KycLevel;
import com.dorvetec.tigomoney.model.TransactionResult;

import java.util.Date;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface ImtRepository {

    Observable<ApiResponse<AuthToken>> refreshToken();

    Single<List<ImtProvider>> getImtProviders();

    Completable updateKycInfo(Date expirationDate,
                        KycDetails.Occupation occupation,
                        String address,
                        String city,
                        String country);

    Single<KycLevel> getKycLevel();

    Single<ImtOrder> getOrderDetails(String orderId, ImtProvider provider,
                                String firstName, String lastName, long totalAmountInCents);

    /**
     * Takes the order returned by getOrderDetails together with its provider and a request id; the
     * fee is a separate long.
     */
    Single<TransactionResult> claimImt(ImtProvider provider,
                                  ImtOrder order,
                                  String requestId,
                                  long fee);
}
