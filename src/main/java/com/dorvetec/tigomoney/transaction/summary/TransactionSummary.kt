package com.dorvetec.tigomoney.transaction.summary

import com.dorvetec.tigomoney.model.PaymentOrder

/**
 * What the QR receipt shows. amount and fee are in cents.
 */
data class TransactionSummary(
    val amount: Long,
    val account: String?,
    val name: String?,
    val paymentType: PaymentOrder.PaymentType,
    val reason: String?,
    val fee: Long,
    val bank: String?,
    val transactionId: String,
    val expirationDate: String?
)
