/*
 * Handles user registration, login token requests and KYC lookup by delegating to static
 * FeeRepository calls, then records the session after the responses. PINs are encrypted with
 * PinEncrypter first; when encryption returns null, the plain PIN goes in a separate argument
 * instead. Responses routed through handleTokenResponse or handleTokenResponseBo log the token and
 * store the msisdn in UserSession. The PIN-based flows also store the PIN.
 */
package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.core.LocalStorage;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.model.FeeRepository;
import com.dorvetec.tigomoney.login.AuthRepository;
import com.dorvetec.tigomoney.data.response.kyc.KycResponse;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.EventLogger;
import com.dorvetec.tigomoney.helpers.PinEncrypter;
import com.dorvetec.tigomoney.helpers.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class JuvoUserRepository extends BaseRepository implements AuthRepository {
    private final LocalStorage localStorage;
    private final PinEncrypter pinEncryptor;

    public JuvoUserRepository(Scheduler subscribeScheduler,Scheduler observeScheduler,LocalStorage localStorage, PinEncrypter pinEncryptor) {
        super(subscribeScheduler, observeScheduler);
        this.localStorage = localStorage;
        this.pinEncryptor = pinEncryptor;
    }

    @Override
    public Observable<ApiResponse<AuthToken>> registerNewUser(String msisdn, String birthDate, String nationalId, String pin, String idNumber, String tigoIdToken, String tigoIdTokenExpiresIn, String registerType) {
        // The result is returned as FeeRepository gives it, with no prepare step and no session
        // update.
        String encryptedPin = pinEncryptor.encrypt(pin);
        return FeeRepository.registerNewUser(
                msisdn,
                birthDate,
                nationalId,
                encryptedPin,
                encryptedPin == null ? pin : null,
                idNumber,
                tigoIdToken,
                tigoIdTokenExpiresIn,
                registerType
        );
    }

    @Override
    public Observable<ApiResponse<AuthToken>> registerJuvoUser(String msisdn, String pin, String tigoIdToken, String tigoIdTokenExpiresIn, String status) {
        String encryptedPin = pinEncryptor.encrypt(pin);
        return FeeRepository.registerJuvoUser(msisdn,
                encryptedPin,
                encryptedPin == null ? pin : null,
                tigoIdToken,
                tigoIdTokenExpiresIn,
                status)
                .compose(this::prepare).doOnNext(response -> handleJuvoUserResponse(msisdn, pin, response));
    }

    private void handleJuvoUserResponse(String code, String pin, ApiResponse<AuthToken> response) throws Exception {
        handleTokenResponse(response, code, pin);
    }

    @Override
    public Observable<ApiResponse<AuthToken>> registerNewUserBo(String code, String referrerMsisdn, String birthDate, String pin, String idNumber, String refCode) {
        // An empty referral code is sent as null.
        boolean isNull = StringUtils.isEmpty(refCode);
        if (isNull) {
            refCode = null;
        }
        return FeeRepository.registerNewUser(
                code,
                referrerMsisdn,
                birthDate,
                pin,
                idNumber,
                refCode
        ).compose(this::prepare).doOnNext(response -> handleBoUserResponse(code, response));
    }

    private void handleBoUserResponse(String code, ApiResponse<AuthToken> response) throws Exception {
        handleTokenResponseBo(response, code);
    }

    @Override
    public Observable<ApiResponse<AuthToken>> token(String pin, String msisdn, String status) {
        String encryptedPin = pinEncryptor.encrypt(pin);
        // The ID token and its expiry are read from LocalStorage at call time, so they need to be
        // saved before this call to be sent. Each response then updates UserSession through
        // handleTokenResponse with the msisdn and the plain PIN.
        return FeeRepository.getUserAuthToken(msisdn,
                encryptedPin,
                localStorage.getTigoIDAuthToken(),
                localStorage.getTigoIdAuthTokenExpiresIn(), status,
                encryptedPin == null ? pin : null
        ).compose(this::prepare)
                .doOnNext(response -> handleTokenAuthResponse(msisdn, pin, response));
    }

    @Override
    public Observable<ApiResponse<KycResponse>> getKyc(String code, String paymentToken, String dni, String origen) {
        return FeeRepository.getKyc(code, paymentToken, dni, origen);
    }

    private void handleTokenAuthResponse(String code, String pin, ApiResponse<AuthToken> response) throws Exception {
        handleTokenResponse(response, code, pin);
    }

    /**
     * Only successful responses touch the session, and only the msisdn is stored; this flow keeps
     * no PIN.
     */
    final void handleTokenResponseBo(ApiResponse<AuthToken> response, String code) {
        if (!response.isSuccessful()) {
            return;
        }
        EventLogger.logAuthToken(response.data);
        UserSession.setMsisdn(code);
    }

    /**
     * A failed response leaves the session untouched only when Config.keepsSessionOnFailedLogin()
     * is true. Otherwise the msisdn and plain PIN are stored even after a failure. The token is
     * logged only when data is present.
     */
    final void handleTokenResponse(ApiResponse<AuthToken> response, String code, String pin) {
        if (!response.isSuccessful() && Config.keepsSessionOnFailedLogin()) {
            return;
        }
        if (response.data != null) {
            EventLogger.logAuthToken(response.data);
        }
        UserSession.setMsisdn(code);
        UserSession.setPin(pin);
    }
}
