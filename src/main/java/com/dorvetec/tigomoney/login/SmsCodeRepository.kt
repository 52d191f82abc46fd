/*
 * Requests a verification SMS for the session's phone number and reads incoming messages to
 * extract the security code from them. The two methods share no state. requestSmsCode only sends
 * the request, while retrieveSecurityCode turns each message from smsDao into a code string.
 */
package com.dorvetec.tigomoney.login

import com.dorvetec.tigomoney.data.dao.remote.VerificationService
import com.dorvetec.tigomoney.core.UserSession as DataHolder
import com.dorvetec.tigomoney.data.remote.BaseRepository
import com.dorvetec.tigomoney.sms.SmsSource
import com.dorvetec.tigomoney.domain.service.SmsVerificationService
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class SmsCodeRepository(backgroundScheduler: Scheduler, uiScheduler: Scheduler,
                        private val verifications: VerificationService,
                        private val smsDao: SmsSource) : BaseRepository(backgroundScheduler, uiScheduler),
        SmsVerificationService {

    companion object {
        const val CODE_REGEX = "^([a-zA-Z0-9]{6}) "
        const val SMS_REQUEST_TIMEOUT_SECONDS = 40L
    }

    // The code is the six alphanumeric characters at the start of the message, or "" if there are none.
    private fun getCodeFromSms(message: String): String {
        // For "A1B2C3 is your code" the match yields "A1B2C3", but a message of just "A1B2C3"
        // gives "" because the pattern requires a space after the six characters.
        val matcher = Pattern.compile(CODE_REGEX).matcher(message)
        return if (matcher.find()) matcher.group(1) else ""
    }

    override fun requestSmsCode(): Completable {
        return verifications
                .requestTfaSms(DataHolder.getMsisdn())
                .ignoreElement()
                .compose(::prepare)
                .compose { handleErrors(it, null) }
    }

    override fun retrieveSecurityCode(): Observable<String> {
        return smsDao.getSmsMessages()
                .compose { handleErrors(it, null) }
                .timeout(SMS_REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS,
                        Observable.error(SmsVerificationService.SmsCodeTask()))
                .compose(::prepare)
                .map(::getCodeFromSms)
    }
}
