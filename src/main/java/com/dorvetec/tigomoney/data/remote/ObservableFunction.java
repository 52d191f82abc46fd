package com.dorvetec.tigomoney.data.remote;

import m.a.f0.n_2;
import m.a.p_2;

public final class ObservableFunction implements n_2 {
    /**
     * Stateless, so the single shared instance is enough.
     */
    public static final ObservableFunction INSTANCE = new ObservableFunction();

    private ObservableFunction() {
    }

    /**
     * Registers the observable with createRefreshObservable and returns that same instance.
     */
    @Override
    public final Object apply(Object value) throws Exception {
        p_2 observable = (p_2) value;
        PendingTransactionRepository.createRefreshObservable(observable);

        return observable;
    }
}
