package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.response.kyc.KycResponse;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.AuthToken;

import io.reactivex.Observable;

/**
 * Authentication and registration calls. Each returns an ApiResponse wrapper. getKyc wraps a
 * KycResponse; every other method wraps an AuthToken.
 */
public interface AuthRepository {

    /**
     * pin and msisdn are exchanged here for an AuthToken; status is the lower-case login status.
     */
    Observable<ApiResponse<AuthToken>> token(String pin, String msisdn, String status);

    Observable<ApiResponse<AuthToken>> refreshToken();

    Observable<ApiResponse<AuthToken>> registerNewUser(String msisdn, String birthDate,
                                                String nationalId, String pin, String idNumber,
                                                String tigoIdToken, String tigoIdTokenExpiresIn,
                                                String registerType);

    Observable<ApiResponse<AuthToken>> registerJuvoUser(String msisdn, String pin,
                                                 String tigoIdToken, String tigoIdTokenExpiresIn, String status);

    Observable<ApiResponse<KycResponse>> getKyc(String firstName, String lastName,
                                       String idNumber, String birthDate);

    Observable<ApiResponse<AuthToken>> registerNewUserBo(String msisdn,
                                    String pin,
                                    String name,
                                    String lastName,
                                    String clientCode,
                                    String city);
}
