/*
 * The contract for airtime top-ups. It covers a cached list of available top-ups and a way to
 * refresh it, a fee quote for an amount in cents and a currency code, and sending the top-up to a
 * number with a PIN. It also offers a token refresh.
 */
package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.model.TransactionResult;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface TopUpRepository {

    int INVALID_SECURITY_CODE = 0;

    Observable<ApiResponse<AuthToken>> refreshToken();

    Observable<List<DonationItem>> getCachedAvailableTopUps();

    Completable refreshCachedAvailableTopUps();

    Single<FeeItem> getFees(long amountInCents, String currencyCode);

    Single<TransactionResult> sendTransaction(long totalAmountInCents, String msisdn, String pin);
}
