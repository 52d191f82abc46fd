/*
 * Adapts qrDao's QR code calls to the QrApi interface and passes every argument through unchanged.
 * Each method applies the same two steps in a fixed order: first handleErrors with a null second
 * argument, then prepare. Both steps are inherited from BaseRepository, which is built from the
 * two schedulers given to the constructor. The class keeps no state besides the qrDao reference,
 * so its calls do not depend on one another's order.
 */
package com.dorvetec.tigomoney.data.remote

import com.dorvetec.tigomoney.model.QrDao
import com.dorvetec.tigomoney.model.QrResult
import com.dorvetec.tigomoney.model.TransactionResult
import com.dorvetec.tigomoney.login.QrApi
import io.reactivex.Scheduler
import io.reactivex.Single
import okhttp3.MultipartBody

class QrPaymentRepository(backgroundScheduler: Scheduler,
                          uiScheduler: Scheduler,
                          private val qrDao: QrDao) : BaseRepository(backgroundScheduler,
        uiScheduler),
        QrApi {

    /**
     * The multipart body is handed to qrDao as is, and because the result is a Single it yields
     * either one QrResult or one error.
     */
    override fun readQRCode(body: MultipartBody.Part): Single<QrResult> {
        return qrDao.readQRCode(body)
                .compose { handleErrors(it, null) }
                .compose(::prepare)
    }

    override fun requestQRFee(
            qrId: String?,
            amount: Long,
            recipient: String?): Single<QrResult> {
        return qrDao.requestQRFee(qrId, amount, recipient)
                .compose { handleErrors(it, null) }
                .compose(::prepare)
    }

    override fun processQRCode(
            qrId: String,
            name: String?,
            idNumber: String,
            amount: Long,
            channel: String,
            verificationCode: String
    ): Single<QrResult> {
        return qrDao.processQRCode(qrId, name, idNumber, amount, channel,
                verificationCode)
                .compose { handleErrors(it, null) }
                .compose(::prepare)
    }

    /**
     * Unlike the other three calls, this one yields a TransactionResult; amount and feeCents are
     * passed to qrDao as separate Long values.
     */
    override fun payQRCodeThroughTransfersEndpoint(
            amount: Long,
            transactionId: String,
            account: String,
            priceModel: String,
            message: String,
            deviceUid: String,
            feeCents: Long,
            securityCode: String): Single<TransactionResult> {

        return qrDao.payQRCodeThroughTransfersEndpoint(
                amount,
                transactionId,
                account,
                priceModel,
                message,
                deviceUid,
                feeCents,
                securityCode)
                .compose { handleErrors(it, null) }
                .compose(::prepare)
    }
}
