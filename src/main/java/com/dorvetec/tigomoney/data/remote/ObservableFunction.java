/*
 * A singleton RxJava Function that casts its input to Observable and passes it to
 * PendingTransactionRepository.asObservableSource. It then returns the same Observable, so the
 * stream is unchanged. A non-Observable input fails the cast.
 */
package com.dorvetec.tigomoney.data.remote;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

public final class ObservableFunction implements Function {
    public static final ObservableFunction INSTANCE = new ObservableFunction();

    private ObservableFunction() {
    }

    /**
     * Passes the observable to asObservableSource and returns that same instance.
     */
    @Override
    public final Object apply(Object value) throws Exception {
        Observable observable = (Observable) value;
        PendingTransactionRepository.asObservableSource(observable);

        return observable;
    }
}
