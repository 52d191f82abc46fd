/*
 * Wraps a function as an RxJava SingleTransformer so compose can apply it to an upstream Single.
 */
package com.dorvetec.tigomoney.login

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

internal class FunctionSingleAdapter<T>(
    private val function: (Single<T>) -> SingleSource<T>
) : SingleTransformer<T, T> {
    override fun apply(upstream: Single<T>): SingleSource<T> =
        function(upstream)
}
