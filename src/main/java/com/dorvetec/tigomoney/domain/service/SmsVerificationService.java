/*
 * Declares requesting an SMS code and observing the security code that arrives.
 */
package com.dorvetec.tigomoney.domain.service;

import com.dorvetec.tigomoney.login.ApiException;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface SmsVerificationService {

    /**
     * Set when the interface initializes; initialize() loads InstanceHolder first, so the value is
     * true.
     */
    boolean initialized = initialize();

    static boolean initialize() {
        return InstanceHolder.INSTANCE != null;
    }

    Completable requestSmsCode();

    Observable<String> retrieveSecurityCode();

    final class SmsCodeTask extends ApiException {
        public SmsCodeTask(){
            super(1);
        }
    }

    final class InstanceHolder {
        static final InstanceHolder INSTANCE = new InstanceHolder();
        private InstanceHolder() {}
    }
}
