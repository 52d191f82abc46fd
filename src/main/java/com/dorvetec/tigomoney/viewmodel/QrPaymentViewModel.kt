/*
 * Drives two QR flows against QrApi. processQrCode sends scanned QR details and posts the returned
 * QrResult. payQrCode sends a payment order to the transfers endpoint and posts the transaction
 * paired with the order that produced it. Each flow has its own LiveData, filled with postValue,
 * so callbacks may arrive on any thread. Subscriptions end with the view model through
 * autoDispose, and errors go through toRepositoryError.
 */
package com.dorvetec.tigomoney.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dorvetec.tigomoney.core.UserSession
import com.dorvetec.tigomoney.model.PaymentOrder
import com.dorvetec.tigomoney.model.QrResult
import com.dorvetec.tigomoney.model.TransactionResult
import com.dorvetec.tigomoney.login.QrApi
import com.dorvetec.tigomoney.viewmodel.resource.Resource

class QrPaymentViewModel(private val qrRepository: QrApi) : BaseViewModel() {

    private val detailResult: MutableLiveData<Resource<QrResult>> = MutableLiveData()
    private val paymentResult: MutableLiveData<Resource<Pair<PaymentOrder, TransactionResult>>> =
            MutableLiveData()

    fun payQrCode(
        stub: PaymentOrder,
        transactionId: String,
        deviceUid: String,
        smsSecurityCode: String
    ) {
        val amount = stub.amount_cents()
        // The order must have both a receiver and a memo. If either is missing, a
        // NullPointerException is thrown before any request is made.
        val msisdn = stub.receiver()!!.msisdn()
        val planId = stub.priceModel().model
        val memo = stub.memo()!!

        // The success value pairs the transaction with the same order object passed in, so
        // observers get both the order and its transaction.
        autoDispose(
                qrRepository.payQRCodeThroughTransfersEndpoint(
                                amount,
                                transactionId,
                                msisdn,
                                planId,
                                memo,
                                deviceUid,
                                stub.fee_cents(),
                                smsSecurityCode
                        )
                        .subscribe(
                                { transaction -> paymentResult.postValue(Resource.success(Pair(stub, transaction))) },
                                { error -> paymentResult.postValue(Resource.error(toRepositoryError(error))) }
                        )
        )
    }

    /**
     * A non-zero amount in the QR detail overrides the caller's amount. For example, a detail
     * amount of 0 sends the caller's amount, while 500 sends 500 whatever was passed. A missing QR
     * id is sent as an empty string, and the id number comes from UserSession.
     */
    fun processQrCode(detail: QrResult, amount: Long, verificationCode: String) {
        autoDispose(
                qrRepository.processQRCode(
                                detail.qrId() ?: "",
                                detail.name(),
                                UserSession.getIdNumber(),
                                if (detail.amount() != 0L) detail.amount() else amount,
                                "MOV",
                                verificationCode
                        )
                        .subscribe(
                                { qrResult -> detailResult.postValue(Resource.success(qrResult)) },
                                { error -> detailResult.postValue(Resource.error(toRepositoryError(error))) }
                        )
        )
    }

    fun getDetailResult(): MutableLiveData<Resource<QrResult>> = detailResult
    fun getPaymentResult(): MutableLiveData<Resource<Pair<PaymentOrder, TransactionResult>>> = paymentResult

}
