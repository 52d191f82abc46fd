/*
 * Looks up a phone number's account status in three ways: by an SMS verification code, by a tigo
 * ID with a challenge code, or by header enrichment. Each path turns the raw StatusResult into an
 * MsisdnStatus with convert, routes errors through handleErrors and ends with prepare from
 * BaseRepository. The SMS and header paths write the number and an auth method into UserSession,
 * while the tigo ID path stores its token and expiry in localStorage.
 */
package com.dorvetec.tigomoney.login

import com.dorvetec.tigomoney.data.dao.remote.StatusDao
import com.dorvetec.tigomoney.data.dao.remote.StatusResult
import com.dorvetec.tigomoney.data.dao.remote.VerificationService
import com.dorvetec.tigomoney.data.remote.BaseRepository
import com.dorvetec.tigomoney.core.LocalStorage
import com.dorvetec.tigomoney.core.UserSession
import com.dorvetec.tigomoney.domain.model.MsisdnStatus
import com.dorvetec.tigomoney.domain.model.StatusType
import com.dorvetec.tigomoney.domain.service.MsisdnStatusService
import com.dorvetec.tigomoney.model.ApiError2
import com.dorvetec.tigomoney.sms.SmsSource
import io.reactivex.Maybe
import io.reactivex.MaybeObserver
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class MsisdnStatusRepository @JvmOverloads constructor(
    background: Scheduler,
    ui: Scheduler,
    private val localStorage: LocalStorage,
    private val statusDao: StatusDao,
    private val smsDao: SmsSource,
    private val verificationsDao: VerificationService,
    private val skipSmsVerify: Boolean,
    // seconds
    private val smsTimeoutSeconds: Long = SMS_TIMEOUT_SECONDS
) : BaseRepository(background, ui), MsisdnStatusService {

    /**
     * Each incoming SMS is mapped to a code; an SMS with no code in it is dropped.
     */
    private val codeFromSms: Observable<String>
        get() = smsDao.getSmsMessages().map(SmsCodeExtractor).filter { it.isNotEmpty() }

    /**
     * Requests a verification SMS, gets a code, then looks up the status with it; firstElement
     * ends the chain at the first status, so later SMS are ignored. The timeout covers the whole
     * wait, and on expiry the subscriber gets ApiException(4) from EmptyStatusSource.
     */
    override fun getMsisdnStatusByMsisdn(msisdn: String): Maybe<MsisdnStatus> {
        return verificationsDao.requestPhoneVerifySms(msisdn)
                .doOnSubscribe(MsisdnPrefsSaver(msisdn))
                .flatMapObservable {
                    // With skipSmsVerify the code from the request response is used directly
                    // instead of waiting for an SMS.
                    if (skipSmsVerify) {
                        Observable.just(it.code)
                    } else {
                        codeFromSms
                    }
                }
                .switchMap { statusDao.getStatusUsingMsisdn(msisdn, it).toObservable() }
                .firstElement()
                .map { convert(it, msisdn) }
                .compose { handleErrors(it, null) }
                .timeout(smsTimeoutSeconds, TimeUnit.SECONDS, EmptyStatusSource)
                .compose(FunctionObservableAdapter(this::prepare))
    }

    override fun getMsisdnStatusByTigoId(
        tigoId: String,
        challengeCode: String
    ): Single<MsisdnStatus> {
        return statusDao.getTigoStatusUsingTigoId(tigoId, challengeCode)
            .compose { handleErrors(it, null) }
            .doOnSuccess {
                // Tokens are saved before convert runs, so they are kept even if convert later
                // throws ApiException(2) for a missing msisdn.
                localStorage.tigoIDAuthToken = it.tigoOathToken
                localStorage.tigoIdAuthTokenExpiresIn = it.tigoOathExpiresAt
            }
            .map { convert(it) }
            .compose(FunctionSingleAdapter(this::prepare))
    }

    /**
     * Here convert runs before handleErrors, ErrorCodeMapper rewrites known error codes, and the
     * number is saved to UserSession only on success.
     */
    val msisdnStatusFromHeaderEnrichment: Single<MsisdnStatus>
        get() = statusDao.statusUsingHeaderEnrichment
                .map { convert(it) }
                .compose { handleErrors(it, ErrorCodeMapper) }
                .doOnSuccess(StatusPrefsSaver)
                .compose { prepare(it) }

    /**
     * Unknown status strings map to OTHER. The number comes from the result, then the fallback,
     * else ApiException(2); the fallback defaults to result.msisdn, so calls without it fail
     * whenever the result has none. Example: status "adhoc", msisdn null, fallback "123" gives
     * ADHOC with "123".
     */
    private fun convert(
        result: StatusResult,
        fallbackMsisdn: String? = result.msisdn
    ): MsisdnStatus {
        val type = when (result.status) {
            "registered" -> StatusType.REGISTERED
            "temporary_pin" -> StatusType.TEMPORARY_PIN
            "ineligible" -> StatusType.INELIGIBLE
            "adhoc" -> StatusType.ADHOC
            "unregistered" -> StatusType.UNREGISTERED
            "juvo_unregistered" -> StatusType.JUVO_UNREGISTERED
            else -> StatusType.OTHER
        }
        return MsisdnStatus(
            statusType = type,
            msisdn = result.msisdn ?: fallbackMsisdn ?: throw ApiException(2),
            carrierIdToken = result.carrierIdToken
        )
    }

    /**
     * Turns ApiError2 code 1 into ApiException(1) and code 2 into ApiException(3); any other code
     * gives null.
     */
    private object ErrorCodeMapper : androidx.arch.core.util.Function<ApiError2, Single<Any>?> {
        override fun apply(error: ApiError2): Single<Any>? = with(error.code()) {
            return when (this) {
                1 -> Single.error(ApiException(1))
                2 -> Single.error(ApiException(3))
                else -> null
            }
        }
    }

    private object StatusPrefsSaver : Consumer<MsisdnStatus> {
        override fun accept(status: MsisdnStatus) {
            UserSession.setMsisdn(status.msisdn)
            UserSession.setAuthMethod("msisdnAuth")
        }
    }

    /**
     * Runs on subscribe, before the SMS request answers, so the number and "sms" are recorded even
     * if verification later fails.
     */
    private class MsisdnPrefsSaver(private val msisdn: String) : Consumer<Disposable> {
        override fun accept(ignored: Disposable) {
            UserSession.setMsisdn(msisdn)
            UserSession.setAuthMethod("sms")
        }
    }

    private object SmsCodeExtractor : Function<String, String> {
        @Throws(Exception::class)
        override fun apply(smsText: String): String {
            // find matches anywhere in the text, so the first run of ten lowercase letters or
            // digits is taken: "code abc123xyz9 ok" yields "abc123xyz9", and a twelve-character
            // run yields its first ten.
            val matcher = Pattern.compile(SMS_CODE_REGEX).matcher(smsText)
            return if (matcher.find()) matcher.group() else ""
        }
    }

    /**
     * Timeout fallback for the SMS path; subscribing signals ApiException(4) at once rather than
     * completing empty.
     */
    private object EmptyStatusSource : MaybeSource<MsisdnStatus> {
        override fun subscribe(observer: MaybeObserver<in MsisdnStatus>) {
            observer.onError(ApiException(4))
        }
    }

    companion object {
        private const val SMS_VERIFICATION_CODE_LENGTH = 10
        private const val SMS_CODE_REGEX = "[a-z0-9]{$SMS_VERIFICATION_CODE_LENGTH}"
        val SMS_TIMEOUT_SECONDS = 30L
    }
}
