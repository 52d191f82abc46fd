/*
 * Contract for the QR payment steps: reading an uploaded code image into a QrResult, asking the
 * fee for an amount, processing the code with the payer's details, and paying it through the
 * transfers endpoint.
 */
package com.dorvetec.tigomoney.model;

import io.reactivex.Single;
import okhttp3.MultipartBody;

public interface QrDao {

    Single<QrResult> readQRCode(MultipartBody.Part body);

    Single<QrResult> requestQRFee(String qrId, long amount, String recipient);

    Single<QrResult> processQRCode(String qrId, String name, String idNumber, long amount,
                                   String channel, String verificationCode);

    Single<TransactionResult> payQRCodeThroughTransfersEndpoint(long amountCents, String transactionId,
                                                                String account, String priceModel,
                                                                String message, String deviceUid,
                                                                long feeCents, String securityCode);
}
