package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.model.QrResult;
import com.dorvetec.tigomoney.model.TransactionResult;

import io.reactivex.Single;

import okhttp3.MultipartBody;

public interface QrApi {
    Single<QrResult> readQRCode(MultipartBody.Part image);

    /**
     * amountInCents is whole cents. The amount of requestQRFee has no unit in its name.
     */
    Single<QrResult> processQRCode(String userMsisdn, String code, String currency,
                              long amountInCents, String receipt, String emptyMerchantId);

    Single<QrResult> requestQRFee(String qrToken, long amount, String currencyCode);
    /**
     * Fee and total are separate whole-cent longs, while emptyOrigAmount is a String.
     */
    Single<TransactionResult>  payQRCodeThroughTransfersEndpoint(long totalAmountInCents,
                                                            String receiverMsisdn,
                                                            String currencyCode,
                                                            String securityCode, String description,
                                                            String emptyMerchantName,
                                                            long feeAmountInCents, String emptyOrigAmount);
}
