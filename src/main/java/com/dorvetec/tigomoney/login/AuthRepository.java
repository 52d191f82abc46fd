package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.api.kyc.KycObject;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.AuthToken;

import m.a.p_2;

/**
 * Authentication and registration calls. Each returns an ApiResponse wrapper. getKyc wraps a
 * KycObject; every other method wraps an AuthToken.
 */
public interface AuthRepository {

    /**
     * msisdn, pin and deviceId are the credentials exchanged here for an AuthToken.
     */
    p_2<ApiResponse<AuthToken>> token(String msisdn, String pin, String deviceId);

    p_2<ApiResponse<AuthToken>> refreshToken();

    p_2<ApiResponse<AuthToken>> registerNewUser(String msisdn, String pin,
                                                String firstName, String lastName, String clientCode,
                                                String birthDate, String address,
                                                String city);

    p_2<ApiResponse<AuthToken>> registerJuvoUser(String msisdn, String pin,
                                                 String firstName, String lastName, String clientCode);

    p_2<ApiResponse<KycObject>> getKyc(String firstName, String lastName,
                                       String idNumber, String birthDate);

    p_2<ApiResponse<AuthToken>> registerNewUserBo(String msisdn,
                                    String pin,
                                    String name,
                                    String lastName,
                                    String clientCode,
                                    String city);
}
