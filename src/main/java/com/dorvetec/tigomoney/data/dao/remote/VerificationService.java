package com.dorvetec.tigomoney.data.dao.remote;

import m.a.y;

/**
 * Two SMS requests for one number: phone verification and two-factor.
 */
public interface VerificationService {
    y<Code> requestPhoneVerifySms(String msisdn);

    y<Code> requestTfaSms(String msisdn);
}
