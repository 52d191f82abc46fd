package com.dorvetec.tigomoney.domain.model

/**
 * Account status of a verified number.
 */
data class MsisdnStatus(
    val statusType: StatusType,
    val msisdn: String,
    val carrierIdToken: String?
) {
    /**
     * The name the screens read the status under.
     */
    fun getStatus(): StatusType = statusType
}
