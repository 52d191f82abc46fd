/*
 * Takes the security code directly from the requestTfaSms response instead of from an incoming
 * SMS. As a result, requestSmsCode has nothing to do and completes at once.
 */
package com.dorvetec.tigomoney.login

import com.dorvetec.tigomoney.data.dao.remote.VerificationService
import com.dorvetec.tigomoney.core.UserSession as DataHolder
import com.dorvetec.tigomoney.data.remote.BaseRepository
import com.dorvetec.tigomoney.domain.service.SmsVerificationService
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler

class TfaVerificationRepository(backgroundScheduler: Scheduler, uiScheduler: Scheduler,
                                private val verifications: VerificationService) : BaseRepository(backgroundScheduler, uiScheduler),
        SmsVerificationService {

    override fun requestSmsCode(): Completable {
        return Completable.complete()
    }

    override fun retrieveSecurityCode(): Observable<String> {
        return verifications
                .requestTfaSms(DataHolder.getMsisdn())
                .compose(::prepare)
                .compose { handleErrors(it, null) }
                .map { it.code ?: "" }
                .toObservable()
    }
}
