/*
 * Requests SMS codes from the Juvo service: each call resolves the service from the provider,
 * sends one request for the msisdn and passes the result through the shared handleErrors
 * transform.
 */
package com.dorvetec.tigomoney.data.dao.remote

import com.dorvetec.tigomoney.model.remote.BaseRemoteService
import com.dorvetec.tigomoney.data.network.api.ServicesProvider
import com.dorvetec.tigomoney.core.network.api.juvo.JuvoService
import io.reactivex.Single

class SmsVerifyDao(serviceProvider: ServicesProvider) : BaseRemoteService(serviceProvider), VerificationService {

    /**
     * Phone verification and two-factor requests differ only in which JuvoService method is
     * called.
     */
    override fun requestPhoneVerifySms(msisdn: String): Single<Code> {
        return serviceProvider.juvoService
                .flatMap { service: JuvoService -> service.sendSmsVerify(msisdn) }
                .compose { handleErrors(it, null) }
    }

    override fun requestTfaSms(msisdn: String): Single<Code> {
        return serviceProvider.juvoService
                .flatMap { service: JuvoService -> service.sendTfaSms(msisdn) }
                .compose { handleErrors(it, null) }
    }
}
