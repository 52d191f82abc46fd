/*
 * Declares three status lookups, each returning an RxJava Single: by an id and challenge code, by
 * header enrichment, or by msisdn and verification code. It also declares two error codes.
 */
package com.dorvetec.tigomoney.data.dao.remote;

import io.reactivex.Single;

public interface StatusService {
    public static final ErrorCodes Companion = ErrorCodes.$$INSTANCE;
    public static final int CARRIER_CONFIG_UNAVAILABLE_ERROR = 1;
    public static final int TIGO_ENRICHMENT_INFO_UNAVAILABLE = 2;

    Single<TigoIdStatusResult> getTigoStatusUsingTigoId(String tigoId, String challengeCode);

    Single<StatusResult> getStatusUsingHeaderEnrichment();

    Single<StatusResult> getStatusUsingMsisdn(String msisdn, String verificationCode);

    /**
     * Repeats the two interface constants with equal values; the interface's Companion field
     * points at this class's single private instance.
     */
    public static final class ErrorCodes {
        static final ErrorCodes $$INSTANCE = new ErrorCodes();
        public static final int CARRIER_CONFIG_UNAVAILABLE_ERROR = 1;
        public static final int TIGO_ENRICHMENT_INFO_UNAVAILABLE = 2;

        private ErrorCodes() {
        }
    }
}
