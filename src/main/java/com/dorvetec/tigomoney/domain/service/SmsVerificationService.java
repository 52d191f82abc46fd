package com.dorvetec.tigomoney.domain.service;

import com.dorvetec.tigomoney.login.ApiException;

import m.a.p_2;

public interface SmsVerificationService {

    /**
     * Interface fields are static and final, so this runs once, when the interface is initialized,
     * and also loads InstanceHolder.
     */
    boolean initialized = initialize();

    static boolean initialize() {
        return InstanceHolder.INSTANCE != null;
    }

    m.a.b requestSmsCode();

    p_2<String> retrieveSecurityCode();

    /**
     * An ApiException always built with code 1.
     */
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
