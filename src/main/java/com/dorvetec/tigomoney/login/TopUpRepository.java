package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.model.TransactionResult;

import java.util.List;

import m.a.p_2;
import m.a.y;

public interface TopUpRepository {

    /**
     * Value 0. BillPayRepository uses 1 for the constant of the same name and 0 for NOT_FOUND.
     */
    int INVALID_SECURITY_CODE = 0;

    p_2<ApiResponse<AuthToken>> refreshToken();

    p_2<List<DonationItem>> getCachedAvailableTopUps();

    m.a.b refreshCachedAvailableTopUps();

    /**
     * amountInCents is whole cents in a long.
     */
    y<FeeItem> getFees(long amountInCents, String currencyCode);

    y<TransactionResult> sendTransaction(long totalAmountInCents, String currencyCode, String securityCode);
}
