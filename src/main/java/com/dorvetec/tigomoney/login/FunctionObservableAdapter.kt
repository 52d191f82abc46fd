/*
 * Wraps a function as an RxJava MaybeTransformer so compose can apply it to an upstream Maybe.
 */
package com.dorvetec.tigomoney.login

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer

internal class FunctionObservableAdapter<T>(
    private val function: (Maybe<T>) -> MaybeSource<T>
) : MaybeTransformer<T, T> {
    override fun apply(upstream: Maybe<T>): MaybeSource<T> = function.invoke(upstream)
}
