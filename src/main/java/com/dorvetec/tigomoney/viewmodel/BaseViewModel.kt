/*
 * Gives view models one container for Rx subscriptions that is cleared when the view model is
 * cleared. Its error helpers return an ApiException as it is, and wrap any other throwable in a
 * RuntimeException that is thrown instead of returned. Subclasses register subscriptions with
 * autoDispose or its extension form.
 */
package com.dorvetec.tigomoney.viewmodel

import androidx.lifecycle.ViewModel
import com.dorvetec.tigomoney.login.ApiException
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel : ViewModel() {

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun autoDispose(disposable: Disposable) = disposables.add(disposable)

    protected fun toRepositoryError(throwable: Throwable): ApiException {
        return throwable as? ApiException ?: throw RuntimeException(throwable)
    }

    fun toDomain(throwable: Throwable) = toRepositoryError(throwable)

    @JvmName("toDomainOf")
    protected fun Throwable.toDomain() = toRepositoryError(this)

    @JvmName("autoDisposeThis")
    protected fun Disposable.autoDispose() = autoDispose(this)

    /**
     * Counts a handle as active only when it is non-null and not yet disposed, so disposeAll skips
     * nulls and already disposed handles.
     */
    protected fun isActive(disposable: Disposable?): Boolean = disposable != null && !disposable.isDisposed

    protected fun disposeAll(vararg disposables: Disposable?) = disposables.forEach {
        if (isActive(it)) {
            it?.dispose()
        }
    }
}
