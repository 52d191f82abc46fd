package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.model.QrResult;
import com.dorvetec.tigomoney.model.TransactionResult;

import m.a.y;

import r.c0;

public interface QrApi {
    y<QrResult> readQRCode(c0.b image);

    /**
     * amountInCents is whole cents. The amount of requestQRFee has no unit in its name.
     */
    y<QrResult> processQRCode(String userMsisdn, String code, String currency,
                              long amountInCents, String receipt, String emptyMerchantId);

    y<QrResult> requestQRFee(String qrToken, long amount, String currencyCode);
    /**
     * Fee and total are separate whole-cent longs, while emptyOrigAmount is a String.
     */
    y<TransactionResult>  payQRCodeThroughTransfersEndpoint(long totalAmountInCents,
                                                            String receiverMsisdn,
                                                            String currencyCode,
                                                            String securityCode, String description,
                                                            String emptyMerchantName,
                                                            long feeAmountInCents, String emptyOrigAmount);
}
