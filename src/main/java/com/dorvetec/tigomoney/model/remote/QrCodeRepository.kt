/*
 * Implements the QR operations of QrDao against the remote API. Each public method takes the
 * authorised service from the provider as a Single. It flatMaps that service through a small
 * Function class, which holds the call's arguments and invokes the matching AuthorisedService
 * endpoint. The result is then composed through handleErrors. No request is sent until the
 * returned Single is subscribed, and the mapper classes hold nothing beyond their constructor
 * values.
 */
package com.dorvetec.tigomoney.model.remote

import com.dorvetec.tigomoney.model.QrDao
import com.dorvetec.tigomoney.model.QrResult
import com.dorvetec.tigomoney.model.TransactionResult
import com.dorvetec.tigomoney.data.network.api.ServicesProvider
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function
import okhttp3.MultipartBody

class QrCodeRepository(servicesProvider: ServicesProvider) :
    BaseRemoteService(servicesProvider),
    QrDao {

    /**
     * Sends the QR transaction details to AuthorisedService.processQRTransaction; name may be null
     * and is forwarded as is, and every other value passes through unchanged.
     */
    override fun processQRCode(
        qrId: String,
        name: String?,
        idNumber: String,
        amount: Long,
        channel: String,
        verificationCode: String
    ): Single<QrResult> {
        // handleErrors is composed after flatMap, so it sees both a failure to obtain the
        // authorised service and a failure of the request itself.
        return serviceProvider.authorisedService
            .flatMap(
                ProcessQrCodeMapper(qrId, name, idNumber, amount, channel, verificationCode)
            )
            .compose(object :
                SingleTransformer<QrResult, QrResult> {
                override fun apply(upstream: Single<QrResult>): SingleSource<QrResult> {
                    // Every method in this class passes null as the second argument of
                    // handleErrors.
                    return handleErrors(upstream, null)
                }
            })
    }

    /**
     * amountCents and feeCents are forwarded unchanged as Long values; no unit conversion or fee
     * calculation happens in this method.
     */
    override fun payQRCodeThroughTransfersEndpoint(
        amountCents: Long,
        transactionId: String,
        account: String,
        priceModel: String,
        message: String,
        deviceUid: String,
        feeCents: Long,
        securityCode: String
    ): Single<TransactionResult> {
        return serviceProvider.authorisedService
            .flatMap(
                PayQrCodeMapper(
                    amountCents,
                    transactionId,
                    account,
                    priceModel,
                    message,
                    deviceUid,
                    feeCents,
                    securityCode
                )
            )
            .compose(object :
                SingleTransformer<TransactionResult, TransactionResult> {
                override fun apply(upstream: Single<TransactionResult>): SingleSource<TransactionResult> {
                    return handleErrors(upstream, null)
                }
            })
    }

    /**
     * Forwards the multipart part to AuthorisedService.readQRCode and returns the QrResult it
     * produces.
     */
    override fun readQRCode(body: MultipartBody.Part):Single<QrResult>{
        return serviceProvider.authorisedService
            .flatMap(
                ReadQrCodeMapper(body)
            )
            .compose(object : SingleTransformer<QrResult, QrResult> {
                override fun apply(upstream: Single<QrResult>): SingleSource<QrResult> {
                    return handleErrors(upstream, null)
                }
            })
    }

    /**
     * qrId and recipient may both be null; they are passed to AuthorisedService.requestQRFee
     * without any checks.
     */
    override fun requestQRFee(qrId: String?, amount: Long, recipient: String?): Single<QrResult> {
        return serviceProvider.authorisedService
            .flatMap(
                RequestQrFeeMapper(qrId, amount, recipient)
            )
            .compose(object : SingleTransformer<QrResult, QrResult> {
                override fun apply(upstream: Single<QrResult>): SingleSource<QrResult> {
                    return handleErrors(upstream, null)
                }
            })
    }

    /**
     * Holds the payment arguments until flatMap supplies the service. The argument order must
     * match AuthorisedService.payQRCodeThroughTransfersEndpoint, because several parameters share
     * the type String or Long, so a swap would still compile.
     */
    class PayQrCodeMapper(
        val amountCents: Long,
        val transactionId: String,
        val account: String,
        val priceModel: String,
        val message: String,
        val deviceUid: String,
        val feeCents: Long,
        val securityCode: String
    ) : Function<AuthorisedService, Single<TransactionResult>> {
        override fun apply(authorisedService: AuthorisedService): Single<TransactionResult> {
            return authorisedService.payQRCodeThroughTransfersEndpoint(
                amountCents,
                transactionId,
                account,
                priceModel,
                message,
                deviceUid,
                feeCents,
                securityCode
            )
        }
    }

    /**
     * Maps the repository's processQRCode onto the service method processQRTransaction, keeping
     * the same argument order.
     */
    class ProcessQrCodeMapper(
        val qrId: String,
        val name: String?,
        val idNumber: String,
        val amount: Long,
        val channel: String,
        val verificationCode: String
    ) : Function<AuthorisedService, Single<QrResult>> {
        override fun apply(authorisedService: AuthorisedService): Single<QrResult> {
            return authorisedService.processQRTransaction(
                qrId,
                name,
                idNumber,
                amount,
                channel,
                verificationCode
            )
        }
    }

    /**
     * Captures the multipart part for the deferred readQRCode call.
     */
    class ReadQrCodeMapper(
        val body: MultipartBody.Part
    ) : Function<AuthorisedService, Single<QrResult>>{
        override fun apply (authorisedService: AuthorisedService):Single<QrResult>{
            return  authorisedService.readQRCode(body)

        }
    }

    /**
     * Captures the fee request arguments, including the nullable ones, for the deferred
     * requestQRFee call.
     */
    class RequestQrFeeMapper(
        val qrId: String?,
        val amount: Long,
        val recipient: String?
    ): Function<AuthorisedService, Single<QrResult>>{
        override fun apply(authorisedService: AuthorisedService):Single<QrResult>{
            return authorisedService.requestQRFee(qrId, amount, recipient)

        }
    }
}
