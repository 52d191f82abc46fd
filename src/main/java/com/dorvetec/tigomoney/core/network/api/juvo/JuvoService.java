/*
 * Declares the Retrofit calls used before login: SMS codes, remote config, carrier header
 * enrichment and account status lookups. Each call returns a Single that emits the parsed body
 * once or fails. POSTs marked FormUrlEncoded send their Field arguments as a form body, and GETs
 * send their Query arguments in the URL.
 */
package com.dorvetec.tigomoney.core.network.api.juvo;

import com.dorvetec.tigomoney.core.model.EnrichmentResponse;
import com.dorvetec.tigomoney.core.model.config.AppConfig;
import com.dorvetec.tigomoney.data.dao.remote.Code;
import com.dorvetec.tigomoney.data.dao.remote.StatusResult;
import com.dorvetec.tigomoney.data.dao.remote.TigoIdStatusResult;

import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Pre-login calls, sent with the basic headers.
 */
public interface JuvoService {

    @FormUrlEncoded
    @POST("verification/sms")
    Single<Code> sendSmsVerify(@Field("msisdn") String msisdn);

    @FormUrlEncoded
    @POST("verification/tfa")
    Single<Code> sendTfaSms(@Field("msisdn") String msisdn);

    @GET("config")
    Single<AppConfig> getConfig();

    /**
     * url is the carrier's full enrichment URL, built from the auth_uri of getConfig.
     */
    @GET
    Single<EnrichmentResponse.Result> getEnrichedInfo(@Url String url,
                                                      @Query("api_key") String apiKey,
                                                      @Query("redirect_uri") String redirectUri);

    /**
     * Looks up a number's status; method and code are passed through as query values, and Retrofit
     * leaves a null one out of the URL.
     */
    @GET("status")
    Single<StatusResult> getStatus(@Query("msisdn") String msisdn,
                                   @Query("method") String method,
                                   @Query("code") String code);

    /**
     * Sends its three values as form fields; the answer adds the login token and its expiry to the
     * usual status fields.
     */
    @FormUrlEncoded
    @POST("status/tigoid")
    Single<TigoIdStatusResult> getStatusUsingTigoIdCode(@Field("method") String method,
                                                        @Field("tigo_id") String tigoId,
                                                        @Field("challenge_code") String challengeCode);
}
