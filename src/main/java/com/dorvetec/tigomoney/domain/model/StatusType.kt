/*
 * Enumerates the account states that MsisdnStatus can report for a verified number.
 */
package com.dorvetec.tigomoney.domain.model

enum class StatusType {
    REGISTERED, TEMPORARY_PIN, INELIGIBLE, ADHOC, UNREGISTERED, JUVO_UNREGISTERED, OTHER
}
