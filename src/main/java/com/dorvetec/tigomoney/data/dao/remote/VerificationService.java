/*
 * Two calls, each requesting an SMS for an msisdn and returning Single<Code>.
 */
package com.dorvetec.tigomoney.data.dao.remote;

import io.reactivex.Single;

public interface VerificationService {
    Single<Code> requestPhoneVerifySms(String msisdn);

    Single<Code> requestTfaSms(String msisdn);
}
