/*
 * The contract for QR payments. A QR image is read into a QrResult, which can then be processed
 * with payer details or priced with a fee. Payment goes through the transfers endpoint, with
 * amounts in cents.
 */
package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.model.QrResult;
import com.dorvetec.tigomoney.model.TransactionResult;

import io.reactivex.Single;

import okhttp3.MultipartBody;

public interface QrApi {
    /**
     * The image is sent as a single multipart body part.
     */
    Single<QrResult> readQRCode(MultipartBody.Part image);

    Single<QrResult> processQRCode(String qrId, String name, String idNumber,
                              long amountInCents, String channel, String verificationCode);

    Single<QrResult> requestQRFee(String qrId, long amount, String recipient);
    /**
     * Fee and total are separate whole-cent longs.
     */
    Single<TransactionResult>  payQRCodeThroughTransfersEndpoint(long totalAmountInCents,
                                                            String transactionId,
                                                            String account,
                                                            String priceModel, String message,
                                                            String deviceUid,
                                                            long feeAmountInCents, String securityCode);
}
