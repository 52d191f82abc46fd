/*
 * Declares the logged-in Retrofit calls for the user, balances, bill pay, KYC, remittances,
 * pending authorisations, fees, top-ups, history, QR payments and transfers. Retrofit builds each
 * request from the annotations: Query arguments go into the URL, Field arguments go into a form
 * body when the method is FormUrlEncoded, and Path arguments replace their placeholder,
 * URL-encoded. Single methods emit the parsed body once. Completable methods ignore the body and
 * only signal success or failure. A non-2xx answer makes either kind fail with HttpException.
 */
package com.dorvetec.tigomoney.data.network.api.services;

import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.BillFee;
import com.dorvetec.tigomoney.model.CompaniesResult;
import com.dorvetec.tigomoney.model.CompanyBillsResponse;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.ImtOrder;
import com.dorvetec.tigomoney.model.KycDetails;
import com.dorvetec.tigomoney.model.KycLevel;
import com.dorvetec.tigomoney.model.LedgerEntry;
import com.dorvetec.tigomoney.model.ProvidersResponse;
import com.dorvetec.tigomoney.model.QrResult;
import com.dorvetec.tigomoney.model.Transaction;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.model.UserInfo;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.MultipartBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls made with the auth headers (Msisdn, Authorization, cva or Pin). Paths are relative to the
 * base URL of helpers.ServerSettings.
 */
public interface AuthorisedService {

    @GET("user")
    Single<UserInfo> getUser();

    /**
     * The new PIN, encrypted when possible; the current one travels in the cva/Pin header.
     */
    @FormUrlEncoded
    @POST("user/pin")
    Completable changePin(@Field("pin") String pin);

    @GET("balances")
    Single<Balances> getBalances();

    /**
     * Returns the raw Response, so a non-2xx status arrives as an emitted Response rather than as
     * an error, and the Observable emits it once.
     */
    @POST("terms")
    Observable<Response<Void>> updateUserTerms();

    @GET("billpay/companies")
    Single<CompaniesResult> getBillPayCompanies();

    /**
     * Retrofit leaves null arguments out of the query string, so a bill lookup can send only the
     * reference fields it has.
     */
    @GET("billpay/bills")
    Single<CompanyBillsResponse> getBills(@Query("account_id") String accountId,
                                          @Query("company_code") String companyCode,
                                          @Query("company_short_name") String companyShortName,
                                          @Query("reference_name") String referenceName,
                                          @Query("reference_id") String referenceId,
                                          @Query("reference_code") String referenceCode);

    /**
     * amount is written as a plain decimal integer, so 15000 gives amount=15000; no scaling
     * happens here.
     */
    @GET("billpay/fee")
    Single<BillFee> getBillFee(@Query("amount") long amount,
                               @Query("company_code") String companyCode,
                               @Query("currency") String currency);

    /**
     * phone_number is the payer's msisdn and pin the security code (4th and 7th arguments of
     * login.BillPayRepository.payBill).
     */
    @FormUrlEncoded
    @POST("billpay/payments")
    Single<TransactionResult> payBill(@Field("reference_number") String referenceNumber,
                                      @Field("company_short_name") String companyShortName,
                                      @Field("company_code") String companyCode,
                                      @Field("amount") long principalAmount,
                                      @Field("fee") long feeAmount,
                                      @Field("phone_number") String phoneNumber,
                                      @Field("reference_id") String referenceTypeId,
                                      @Field("reference_code") String referenceTypeCode,
                                      @Field("bill_company_code") String billCompanyCode,
                                      @Field("account_number") String accountNumber,
                                      @Field("pin") String pin);

    @GET("kyc/level")
    Single<KycLevel> getKycLevel();

    /**
     * orderId fills the path segment, URL-encoded, and provider_id goes into the query.
     */
    @GET("imt/orders/{orderId}")
    Single<ImtOrder> getImtOrder(@Path("orderId") String orderId,
                                 @Query("provider_id") String providerId);

    /**
     * Sends KycDetails as the JSON body through the Gson converter; the Completable ignores any
     * response body.
     */
    @PUT("kyc")
    Completable updateKyc(@Body KycDetails body);

    @GET("imt/providers")
    Single<ProvidersResponse> getImtProviders();

    /**
     * fee is the order's fee and request_id a key made once per pickup screen
     * (ImtPickupViewModel.startPickup).
     */
    @FormUrlEncoded
    @POST("imt/orders/{orderId}/claim")
    Single<TransactionResult> claimImt(@Path("orderId") String orderId,
                                       @Field("local_amount") Long localAmount,
                                       @Field("original_amount") Long originalAmount,
                                       @Field("fee") long fee,
                                       @Field("local_currency") String localCurrency,
                                       @Field("original_currency") String originalCurrency,
                                       @Field("receiver_first_name") String receiverFirstName,
                                       @Field("receiver_last_name") String receiverLastName,
                                       @Field("provider_id") String providerId,
                                       @Field("request_id") String requestId);

    /**
     * Lists the authorisations that are waiting on the user; each one's id is what the reject and
     * approve calls take.
     */
    @GET("authorizations")
    Single<List<Transaction>> getPendingTransactions();

    /**
     * A POST with no body, so only the HTTP status decides success.
     */
    @POST("authorizations/{id}/reject")
    Completable declinePendingTransaction(@Path("id") String id);

    /**
     * Approving sends the PIN as a form field, while rejecting sends nothing.
     */
    @FormUrlEncoded
    @POST("authorizations/{id}/approve")
    Single<TransactionResult> completePendingTransaction(@Path("id") String id,
                                                         @Field("pin") String pin);

    /**
     * Returns the fee for an amount of a given transaction type; type is passed through as a query
     * value.
     */
    @GET("fee")
    Single<FeeItem> getTransactionFeeByType(@Query("amount") long amount,
                                            @Query("type") String type,
                                            @Query("currency") String currency);

    @GET("topups")
    Single<List<DonationItem>> getTopUps();

    /**
     * Every argument is a form field, and Retrofit leaves a null reference or device_uid out of
     * the body.
     */
    @FormUrlEncoded
    @POST("topups")
    Single<TransactionResult> sendTopUp(@Field("amount") long amount,
                                        @Field("reference") String reference,
                                        @Field("phone_number") String phoneNumber,
                                        @Field("network_code") String networkCode,
                                        @Field("device_uid") String deviceUid,
                                        @Field("pin") String pin);

    /**
     * from and to are sent as given, so their date format is up to the caller.
     */
    @GET("transactions")
    Single<List<LedgerEntry>> getTransactions(@Query("from") String from,
                                              @Query("to") String to);

    @Multipart
    @POST("qr/read")
    Single<QrResult> readQRCode(@Part MultipartBody.Part body);

    /**
     * Asks for the fee of paying amount against qrId for a recipient; the answer comes back in a
     * QrResult, like the read and process calls.
     */
    @GET("qr/fee")
    Single<QrResult> requestQRFee(@Query("qr_id") String qrId,
                                  @Query("amount") long amount,
                                  @Query("recipient") String recipient);

    /**
     * Completes a QR transaction, sending the payer's name, id number, channel and verification
     * code as form fields.
     */
    @FormUrlEncoded
    @POST("qr/process")
    Single<QrResult> processQRTransaction(@Field("qr_id") String qrId,
                                          @Field("name") String name,
                                          @Field("id_number") String idNumber,
                                          @Field("amount") long amount,
                                          @Field("channel") String channel,
                                          @Field("verification_code") String verificationCode);

    /**
     * Pays through the transfers endpoint; its amount and fee fields are named in cents, and it
     * sends security_code where the other payment calls send pin.
     */
    @FormUrlEncoded
    @POST("transfers")
    Single<TransactionResult> payQRCodeThroughTransfersEndpoint(@Field("amount_cents") long amountCents,
                                                                @Field("transaction_id") String transactionId,
                                                                @Field("account") String account,
                                                                @Field("price_model") String priceModel,
                                                                @Field("message") String message,
                                                                @Field("device_uid") String deviceUid,
                                                                @Field("fee_cents") long feeCents,
                                                                @Field("security_code") String securityCode);
}
