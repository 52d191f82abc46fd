/*
 * Drives the SMS two-factor step, exposing the received code, button state, request errors and
 * code validation as LiveData. The first read of smsCodeLiveData runs requestSms, which requests
 * an SMS and then waits for the security code. On success it publishes the code and hides the
 * button, and on failure it re-enables the button. Typed codes go through submitSmsCode, which
 * publishes a one-shot validation result.
 */
package com.dorvetec.tigomoney.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorvetec.tigomoney.core.UserSession
import com.dorvetec.tigomoney.login.ApiException
import com.dorvetec.tigomoney.domain.service.SmsVerificationService
import com.dorvetec.tigomoney.analytics.EventTracker
import com.dorvetec.tigomoney.viewmodel.resource.ApprovalEvent
import io.reactivex.disposables.Disposable

class TfaViewModel(
        private val tfaRepository: SmsVerificationService,
        private val eventTracker: EventTracker
) : BaseViewModel() {

    val smsErrorLiveData = MutableLiveData<ApprovalEvent<ApiException>>()
    private val smsCodeValue = MutableLiveData<String>()

    // The first read starts the SMS request
    val smsCodeLiveData: LiveData<String> by lazy {
        requestSms()
        smsCodeValue
    }

    private val resultValue = MutableLiveData<ApprovalEvent<CodeValidationResult>>()
    val resultLiveData: LiveData<ApprovalEvent<CodeValidationResult>>
        get() = resultValue
    private val viewStateValue = MutableLiveData<ViewState>(ViewState())
    val viewStateLiveData: LiveData<ViewState>
        get() = viewStateValue
    private var smsDisposable: Disposable? = null

    fun submitSmsCode(smsCode: String) {
        val trimmedCode = smsCode.trim()
        // Exactly six ASCII letters or digits after trimming, so " 12ab34 " passes while "12345"
        // or "12-345" fails.
        val isValidCode = Regex("[a-zA-Z0-9]{6}")
                .matches(trimmedCode)
        setSmsCode(trimmedCode)
        // The result is published whether or not the code is valid.
        resultValue.setValue(ApprovalEvent(CodeValidationResult(isValidCode, trimmedCode)))
    }

    fun requestSms() {
        // Disposing first cancels an earlier request's subscription, so only the latest request
        // delivers.
        smsDisposable?.dispose()
        viewStateValue.setValue(ViewState(requestSmsButtonEnabled = false))
        tfaRepository
                .requestSmsCode()
                .andThen(tfaRepository.retrieveSecurityCode())
                .subscribe({ securityCode ->
                    /**track analytic*/
                    val tokenIsReceivedBySmsEvent = eventTracker.event("Token is received by sms")
                    tokenIsReceivedBySmsEvent.put("msisdn", UserSession.getMsisdn())
                    tokenIsReceivedBySmsEvent.send()

                    viewStateValue.setValue(ViewState(requestSmsButtonEnabled = false, requestSmsButtonHidden = true))
                    smsCodeValue.setValue(securityCode)
                }, { e ->
                    if (e !is SmsVerificationService.SmsCodeTask) {
                        smsErrorLiveData.setValue(ApprovalEvent(e.toDomain()))
                    }
                    viewStateValue.setValue(ViewState(requestSmsButtonEnabled = true))
                })
                .also { smsDisposable = it }
                .autoDispose()
    }

    fun setSmsCode(value: String) {
        smsCodeValue.setValue(value)
    }

    fun showSmsCodeError() {
        // A new ViewState resets both button flags to their defaults, enabled and visible.
        viewStateValue.setValue(ViewState(isOnSmsEnteredCodeError = true))
    }

    fun trackUnsubmitted(journey: String?) {
        // A null journey sends no event.
        journey?.let {
            /**track analytic*/
            val tfaScreenNoSubmitted = eventTracker.event("2FA not submitted")
            tfaScreenNoSubmitted.put("journey", it)
            tfaScreenNoSubmitted.send()
        }
    }
}
