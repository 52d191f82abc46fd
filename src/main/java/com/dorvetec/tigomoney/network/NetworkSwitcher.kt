/*
 * Contract for moving the process between cellular and default networks, asynchronously or
 * blocking.
 */
package com.dorvetec.tigomoney.network

import io.reactivex.Completable

interface NetworkSwitcher {
    fun switchToDefaultNetwork(): Completable
    fun switchToCellNetwork(): Completable
    fun blockingSwitchToDefaultNetwork()

    class NetworkSwitchException internal constructor(cause: Throwable) : Throwable(cause)
}
