/*
 * Declares the wallet server calls that need no session token, as a Retrofit interface whose paths
 * are resolved against the base URL. Form posts send each @Field as a urlencoded body pair, and
 * GET calls send @Query pairs. Retrofit leaves out any pair whose value is null, so callers can
 * pass null for an optional field such as cva. Calls returning Observable<Response<T>> emit the
 * response for every HTTP status, so a rejected login or refresh reaches the caller as a status
 * code rather than as a stream error.
 */
package com.dorvetec.tigomoney.data.network.api.services;

import com.dorvetec.tigomoney.data.response.kyc.KycResponse;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls made with the basic headers only. The Response-typed calls back model.FeeRepository,
 * whose callers read the HTTP status.
 */
public interface UnauthorisedService {

    /**
     * Completable keeps no body: it completes on a 2xx status and signals an error for any other
     * status or a network failure.
     */
    @FormUrlEncoded
    @POST("user/pin/temporary")
    Completable changePin(@Field("msisdn") String msisdn,
                          @Field("temporary_pin") String temporaryPin,
                          @Field("new_pin") String newPin,
                          @Field("type") String type);

    /**
     * Trades the refresh token for a new AuthToken; a refused refresh arrives as a non-2xx
     * Response, not through onError.
     */
    @FormUrlEncoded
    @POST("token/refresh")
    Observable<Response<AuthToken>> getFreshToken(@Field("msisdn") String msisdn,
                                                  @Field("refresh_token") String refreshToken);

    /**
     * Both cva and pin are declared, so the caller chooses which one the server gets: the one
     * passed as null is left out of the form.
     */
    @FormUrlEncoded
    @POST("token")
    Observable<Response<AuthToken>> getUserAuthToken(@Field("msisdn") String msisdn,
                                                     @Field("cva") String encryptedPin,
                                                     @Field("tigo_id_token") String tigoIdToken,
                                                     @Field("tigo_id_token_expires_in") String tigoIdTokenExpiresIn,
                                                     @Field("status") String status,
                                                     @Field("pin") String pin);

    /**
     * Registration answers with the same AuthToken type as login, so its result can be stored the
     * same way.
     */
    @FormUrlEncoded
    @POST("users")
    Observable<Response<AuthToken>> registerNewUser(@Field("msisdn") String msisdn,
                                                    @Field("birth_date") String birthDate,
                                                    @Field("national_id") String nationalId,
                                                    @Field("cva") String encryptedPin,
                                                    @Field("pin") String pin,
                                                    @Field("id_number") String idNumber,
                                                    @Field("tigo_id_token") String tigoIdToken,
                                                    @Field("tigo_id_token_expires_in") String tigoIdTokenExpiresIn,
                                                    @Field("register_type") String registerType);

    /**
     * Unlike the other registrations, this one sends no cva and no carrier token, only the plain
     * pin plus the referrer and ref_code.
     */
    @FormUrlEncoded
    @POST("users/bo")
    Observable<Response<AuthToken>> registerNewUserBo(@Field("msisdn") String msisdn,
                                                      @Field("referrer_msisdn") String referrerMsisdn,
                                                      @Field("birth_date") String birthDate,
                                                      @Field("pin") String pin,
                                                      @Field("id_number") String idNumber,
                                                      @Field("ref_code") String refCode);

    /**
     * Takes no birth date or id number; the number, the PIN fields and the carrier token are all
     * it sends.
     */
    @FormUrlEncoded
    @POST("users/juvo")
    Observable<Response<AuthToken>> registerJuvoUser(@Field("msisdn") String msisdn,
                                                     @Field("cva") String encryptedPin,
                                                     @Field("pin") String pin,
                                                     @Field("tigo_id_token") String tigoIdToken,
                                                     @Field("tigo_id_token_expires_in") String tigoIdTokenExpiresIn,
                                                     @Field("status") String status);

    /**
     * All four values travel in the query string; KycResponse maps no fields, so only the status
     * is usable.
     */
    @GET("kyc")
    Observable<Response<KycResponse>> getKyc(@Query("code") String code,
                                             @Query("payment_token") String paymentToken,
                                             @Query("dni") String dni,
                                             @Query("origen") String origen);

    /**
     * No parameters: the server returns the whole fee list in one body.
     */
    @GET("fees")
    Observable<Response<List<FeeItem>>> getFees();

    @GET("donations")
    Observable<Response<List<DonationItem>>> getDonations();
}
