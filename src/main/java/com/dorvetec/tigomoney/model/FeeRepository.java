/*
 * Wraps each Retrofit call in one shared pipeline. The service Single from NetworkClient is
 * flat-mapped into the request, and each Response is turned into an ApiResponse. Delivery then
 * moves to the main thread, and an IOException becomes ApiError2(-4). A non-2xx reply still
 * arrives as a normal emission whose error part is parsed from the body. The public methods only
 * pick the service method and pass their arguments through unchanged: unauthorised() selects the
 * service and send() holds the shared steps, so a change to send() changes every call.
 */
package com.dorvetec.tigomoney.model;

import com.dorvetec.tigomoney.core.network.client.NetworkClient;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.data.network.api.services.UnauthorisedService;
import com.dorvetec.tigomoney.data.response.kyc.KycResponse;
import com.dorvetec.tigomoney.helpers.JsonParser;

import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import okhttp3.ResponseBody;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Token, registration and public-data calls. Each emits an ApiResponse for HTTP errors too (the
 * callers read isSuccessful() and status()); only a network failure is an error, ApiError2(-4).
 * The request runs on the io scheduler (Retrofit's call adapter) and is delivered on the main
 * thread.
 */
public final class FeeRepository {

    /**
     * Holds only static methods; no instances are made.
     */
    private FeeRepository() {
    }

    /**
     * Exchanges a refresh token for a new AuthToken; a rejected refresh arrives as an unsuccessful
     * ApiResponse, not as an error.
     */
    public static Observable<ApiResponse<AuthToken>> getFreshToken(String msisdn, String refreshToken) {
        return unauthorised(service -> service.getFreshToken(msisdn, refreshToken));
    }

    /**
     * Exactly one of encryptedPin and pin is non-null. status is the lower-case name of the
     * login status (MainActivity.submitPin).
     */
    public static Observable<ApiResponse<AuthToken>> getUserAuthToken(String msisdn, String encryptedPin,
                                                                      String tigoIdToken, String tigoIdTokenExpiresIn,
                                                                      String status, String pin) {
        return unauthorised(service -> service.getUserAuthToken(msisdn, encryptedPin, tigoIdToken,
                tigoIdTokenExpiresIn, status, pin));
    }

    /**
     * Parameters are named by what CreatePinFrag passes through AuthRepository.registerNewUser.
     */
    public static Observable<ApiResponse<AuthToken>> registerNewUser(String msisdn, String birthDate,
                                                                     String nationalId, String encryptedPin,
                                                                     String pin, String idNumber,
                                                                     String tigoIdToken, String tigoIdTokenExpiresIn,
                                                                     String registerType) {
        return unauthorised(service -> service.registerNewUser(msisdn, birthDate, nationalId, encryptedPin,
                pin, idNumber, tigoIdToken, tigoIdTokenExpiresIn, registerType));
    }

    /**
     * This overload calls registerNewUserBo, a different service method from the nine-argument
     * registerNewUser, so the two argument lists are not interchangeable.
     */
    public static Observable<ApiResponse<AuthToken>> registerNewUser(String msisdn, String referrerMsisdn,
                                                                     String birthDate, String pin,
                                                                     String idNumber, String refCode) {
        return unauthorised(service -> service.registerNewUserBo(msisdn, referrerMsisdn, birthDate, pin,
                idNumber, refCode));
    }

    /**
     * Parameters are named by what MainActivity and ChangeTemporaryPinFragment pass through
     * AuthRepository.registerJuvoUser.
     */
    public static Observable<ApiResponse<AuthToken>> registerJuvoUser(String msisdn, String encryptedPin,
                                                                      String pin, String tigoIdToken,
                                                                      String tigoIdTokenExpiresIn, String status) {
        return unauthorised(service -> service.registerJuvoUser(msisdn, encryptedPin, pin, tigoIdToken,
                tigoIdTokenExpiresIn, status));
    }

    /**
     * Passes the four values unchanged to the service's KYC call; a successful reply carries a
     * KycResponse.
     */
    public static Observable<ApiResponse<KycResponse>> getKyc(String code, String paymentToken, String dni,
                                                              String origen) {
        return unauthorised(service -> service.getKyc(code, paymentToken, dni, origen));
    }

    /**
     * The flag asks for a fresh list; every call goes to the server.
     */
    public static Observable<ApiResponse<List<FeeItem>>> getFees(boolean forceRefresh) {
        return unauthorised(UnauthorisedService::getFees);
    }

    /**
     * Same pipeline as getFees, for the list of selectable donation amounts.
     */
    public static Observable<ApiResponse<List<DonationItem>>> getDonations(boolean forceRefresh) {
        return unauthorised(UnauthorisedService::getDonations);
    }

    /**
     * Records that the logged-in user accepted the terms.
     */
    public static Observable<ApiResponse<Void>> updateUserTerms() {
        // Goes through the authorised service instead of unauthorised(); since the type is Void, a
        // successful reply has a null body.
        return send(NetworkClient.getInstance().getAuthorisedService(), service -> service.updateUserTerms());
    }

    private static <T> Observable<ApiResponse<T>> unauthorised(
            Function<UnauthorisedService, ObservableSource<Response<T>>> request) {
        // Shortcut for send() with the unauthorised service of the NetworkClient singleton.
        return send(NetworkClient.getInstance().getUnauthorisedService(), request);
    }

    private static <S, T> Observable<ApiResponse<T>> send(Single<S> service,
                                                          Function<S, ObservableSource<Response<T>>> request) {
        // Order matters here. map runs before observeOn, so toApiResponse and the parsing of the
        // error body run on the emitting thread, not on the main thread. onErrorResumeNext sits
        // last, so it sees failures from obtaining the service, from the request and from the
        // mapping. Only an IOException (timeout, no connection) is wrapped as ApiError2 with code
        // -4, keeping the cause; any other throwable passes through as it is.
        return service.flatMapObservable(request)
                .map(FeeRepository::toApiResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext((Throwable error) -> Observable.<ApiResponse<T>>error(error instanceof IOException
                        ? new ApiError2(-4, error.getMessage(), error) : error));
    }

    /**
     * Both branches keep the raw Response and its HTTP code. A 2xx reply gives the body and no
     * error; anything else gives a null body and the parsed error, which may itself be null. The
     * third argument is always 0L here.
     */
    private static <T> ApiResponse<T> toApiResponse(Response<T> response) {
        if (response.isSuccessful()) {
            return new ApiResponse<>(response.body(), null, 0L, response.code(), response);
        }
        return new ApiResponse<>(null, parseError(response.errorBody()), 0L, response.code(), response);
    }

    /**
     * The error body {"error": {"message": ...}}; null when it is missing or not that JSON.
     */
    private static ApiError parseError(ResponseBody body) {
        // A missing body gives no error object rather than a failure.
        if (body == null) {
            return null;
        }
        try {
            // body.string() reads and closes the stream, so the body can be consumed only once;
            // malformed JSON makes Gson throw a RuntimeException, which is caught below.
            return JsonParser.getGson().fromJson(body.string(), ApiError.class);
        } catch (IOException | RuntimeException e) {
            // The failure is logged, not rethrown, so the caller still gets the ApiResponse with
            // its HTTP code, only without error details.
            Timber.w(e, "Unreadable error body");
            return null;
        }
    }
}
