/*
 * Resolves the user's status from the Juvo service in three ways: by header enrichment, by msisdn
 * plus verification code, or by a Tigo ID challenge code. The enrichment path chains a config
 * fetch, the carrier enrichment call and a status lookup, and wraps them in switching through
 * NetworkSwitcher so the requests go over the cell network and the default network is restored at
 * the end. Every public method ends in handleErrors with a null argument.
 */
package com.dorvetec.tigomoney.data.dao.remote

import com.dorvetec.tigomoney.core.model.EnrichmentResponse
import com.dorvetec.tigomoney.core.model.config.AppConfig
import com.dorvetec.tigomoney.model.ApiError2
import com.dorvetec.tigomoney.model.remote.BaseRemoteService
import com.dorvetec.tigomoney.network.NetworkSwitcher
import com.dorvetec.tigomoney.data.network.api.ServicesProvider
import com.dorvetec.tigomoney.core.network.api.juvo.JuvoService
import io.reactivex.Single
import java.io.IOException
import timber.log.Timber

class StatusDao(servicesProvider: ServicesProvider,
                private val networkSwitcher: NetworkSwitcher) : BaseRemoteService(servicesProvider), StatusService {

    /**
     * Builds the enrichment URL from the carrier auth URI and asks the Juvo service for an
     * enrichment code; errors pass through untouched to the caller's chain.
     */
    private fun getHeaderEnrichmentInfo(authUri: String, apiKey: String, redirectUri: String): Single<EnrichmentResponse.Result> {
        val url = String.format(ENRICHMENT_URL_FORMAT, authUri)
        return serviceProvider.juvoService
                .flatMap { service: JuvoService -> service.getEnrichedInfo(url, apiKey, redirectUri) }
    }

    /**
     * A getter, so each read builds a fresh chain; the retries below rely on this to rerun config,
     * enrichment and status from the start.
     */
    private val tigoStatusSingle: Single<StatusResult>
        get() = serviceProvider.juvoService
                .flatMap { service: JuvoService -> service.config }
                .flatMap { appConfig: AppConfig ->
                    val carrierConfig: AppConfig.CarrierConfig? = appConfig.carrier_config
                    if (carrierConfig != null) {
                        val authUri: String = carrierConfig.auth_uri()
                        val apiKey: String = carrierConfig.api_key()
                        val redirectUri: String = carrierConfig.redirect_uri()
                        getHeaderEnrichmentInfo(authUri, apiKey, redirectUri)
                    } else {
                        // Without carrier config there is no enrichment endpoint, so the chain
                        // fails with ApiError2 code 1 before any enrichment call.
                        Single.error(ApiError2(1, "Carrier config is null", null))
                    }
                }
                .flatMap { result: EnrichmentResponse.Result -> getTigoStatusUsingEnrichmentCode(result.code) }

    private fun getTigoStatusUsingEnrichmentCode(code: String?): Single<StatusResult> {
        // A null enrichment code fails with ApiError2 code 2; otherwise the code is sent as the
        // credential under the oauth method, with no msisdn.
        return if (code != null) {
            serviceProvider.juvoService
                    .flatMap { service: JuvoService -> service.getStatus(null, TIGO_STATUS_METHOD, code) }
        } else Single.error(ApiError2(2))
    }

    /**
     * Switches to cell and runs the chain; an IOException reruns it after switching to default; a
     * NetworkSwitchException from the first switch runs it on the current network; on success it
     * switches to default before emitting, and doFinally blocks until default is restored on
     * success, error or disposal.
     */
    override fun getStatusUsingHeaderEnrichment(): Single<StatusResult> =
        networkSwitcher.switchToCellNetwork()
                .andThen(tigoStatusSingle
                        // on an I/O failure over the cell network, retry over the default network
                        .onErrorResumeNext { throwable: Throwable ->
                            if (throwable is IOException) {
                                networkSwitcher.switchToDefaultNetwork()
                                        .andThen(tigoStatusSingle)
                            } else {
                                Single.error(throwable)
                            }
                        }
                )
                // if switching to the cell network failed, try on the current network
                .onErrorResumeNext { throwable: Throwable ->
                    if (throwable is NetworkSwitcher.NetworkSwitchException) {
                        Timber.d(throwable, "Unable switch network to cell")
                        return@onErrorResumeNext tigoStatusSingle
                    }
                    Single.error(throwable)
                }
                .flatMap { statusResult: StatusResult ->
                    networkSwitcher.switchToDefaultNetwork()
                            .andThen(Single.just(statusResult))
                }
                .doFinally { networkSwitcher.blockingSwitchToDefaultNetwork() }
                .compose { handleErrors(it, null) }

    override fun getStatusUsingMsisdn(msisdn: String, verificationCode: String): Single<StatusResult> {
        return serviceProvider.juvoService
                .flatMap { service: JuvoService -> service.getStatus(msisdn, JUVO_METHOD, verificationCode) }
                .compose { handleErrors(it, null) }
    }

    override fun getTigoStatusUsingTigoId(tigoId: String, challengeCode: String): Single<TigoIdStatusResult> {
        return serviceProvider.juvoService
                .flatMap { service: JuvoService ->
                    service.getStatusUsingTigoIdCode(TIGO_STATUS_METHOD, tigoId, challengeCode)
                }
                .compose { handleErrors(it, null) }
    }

    companion object {
        private const val JUVO_METHOD: String = "juvo"
        private const val TIGO_STATUS_METHOD: String = "oauth"
        private const val TIGOID_STATE: String = "tigoId_oauth"
        /**
         * With an authUri of X/ this gives X/net_code?response_type=code&state=msisdn_detected;
         * authUri is prefixed as is, so it must already end with the path separator.
         */
        private const val ENRICHMENT_URL_FORMAT: String = "%snet_code?response_type=code&state=msisdn_detected"
    }
}
