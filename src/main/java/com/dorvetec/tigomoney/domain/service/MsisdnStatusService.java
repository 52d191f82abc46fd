package com.dorvetec.tigomoney.domain.service;

import com.dorvetec.tigomoney.domain.model.MsisdnStatus;

import m.a.k_2;
import m.a.y;

public interface MsisdnStatusService {
    k_2<MsisdnStatus> getMsisdnStatusByMsisdn(String msisdn);

    y<MsisdnStatus> getMsisdnStatusByTigoId(String tigoId, String msisdn);

    /**
     * A single eager instance shared through the interface constant instance.
     */
    final class InstanceHolder {
        static final InstanceHolder INSTANCE = new InstanceHolder();
        private InstanceHolder() {}
    }
    InstanceHolder instance = InstanceHolder.INSTANCE;
}
