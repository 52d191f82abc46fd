/*
 * Declares lookups of an MsisdnStatus by number, which may find none, or by Tigo id with a
 * challenge code. It also holds a single shared holder instance.
 */
package com.dorvetec.tigomoney.domain.service;

import com.dorvetec.tigomoney.domain.model.MsisdnStatus;

import io.reactivex.Maybe;
import io.reactivex.Single;

public interface MsisdnStatusService {
    Maybe<MsisdnStatus> getMsisdnStatusByMsisdn(String msisdn);

    Single<MsisdnStatus> getMsisdnStatusByTigoId(String tigoId, String challengeCode);

    final class InstanceHolder {
        static final InstanceHolder INSTANCE = new InstanceHolder();
        private InstanceHolder() {}
    }
    /**
     * Interface fields are implicitly public static final, so every implementation sees this same
     * holder.
     */
    InstanceHolder instance = InstanceHolder.INSTANCE;
}
