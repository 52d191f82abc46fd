/*
 * Provides received SMS texts as a stream, optionally for one phone number.
 */
package com.dorvetec.tigomoney.sms

import io.reactivex.Observable

interface SmsSource {
    fun getSmsMessages(phoneNumber: String? = null) : Observable<String>
}
