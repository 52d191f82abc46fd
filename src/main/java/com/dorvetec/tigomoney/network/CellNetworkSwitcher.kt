/*
 * Binds the app process to a cellular network on request and back to the system default, sending a
 * NetworkEvents switch event. The networkCallback field marks a registered cell request; it is
 * guarded by the instance monitor shared by the @Synchronized methods and the subscriber's
 * synchronized block. Below Lollipop both switches complete without doing anything.
 */
package com.dorvetec.tigomoney.network

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.dorvetec.tigomoney.core.NetworkEvents
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit

class CellNetworkSwitcher(
    val background: Scheduler,
    context: Context
) : NetworkSwitcher {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Non-null while a cell request is registered; a second switchToCellNetwork then completes at
     * once instead of registering again.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Returns whether binding worked; false is reported as a DEFAULT event.
     */
    private fun bindToNetwork(network: Network): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(network)
            } else {
                ConnectivityManager.setProcessDefaultNetwork(network)
            }

    private fun isConnectedToCell(): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                        ?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
            } else {
                connectivityManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
            }

    /**
     * Binding to null lets traffic follow the system default again; the callback stays registered.
     */
    private fun switchToDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(null)
        } else {
            ConnectivityManager.setProcessDefaultNetwork(null)
        }
    }

    @Synchronized
    private fun unregisterNetworkCallBack() {
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        // Clearing the field lets the next switchToCellNetwork register a new request.
        networkCallback = null
    }

    @Synchronized
    override fun blockingSwitchToDefaultNetwork() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        // With no callback registered the process was never switched, so nothing is unbound and no
        // DEFAULT event is sent.
        networkCallback ?: return
        switchToDefault()
        NetworkEvents.sendNetworkSwitchEvent(NetworkEvents.NetworkType.DEFAULT)
        unregisterNetworkCallBack()
    }

    /**
     * Completes once bound, or at once if already on cell. After 5 s with no result it reports
     * DEFAULT, drops the pending cell request and completes instead of failing.
     */
    override fun switchToCellNetwork(): Completable =
            Completable.create(CellNetworkSubscriber(this))
                .timeout(CELL_NETWORK_SEARCH_TIMEOUT_SECONDS, TimeUnit.SECONDS,
                        Completable.fromAction(DefaultNetworkAction).doOnComplete { unregisterNetworkCallBack() })
                .subscribeOn(background)
                .observeOn(AndroidSchedulers.mainThread())

    /**
     * Runs the blocking switch on the background scheduler and completes on the main thread.
     */
    override fun switchToDefaultNetwork(): Completable =
            Completable.fromAction { blockingSwitchToDefaultNetwork() }
                .subscribeOn(background)
                .observeOn(AndroidSchedulers.mainThread())

    private class CellNetworkSubscriber(
        private val switcher: CellNetworkSwitcher
    ) : CompletableOnSubscribe {
        override fun subscribe(emitter: CompletableEmitter) {
            // Same monitor as the @Synchronized methods, so checking and setting networkCallback
            // cannot interleave with an unregister.
            synchronized(switcher) {
                // A pending request also completes this subscriber at once, without waiting for
                // the bind.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || switcher.isConnectedToCell() || switcher.networkCallback != null) {
                    emitter.onComplete()
                    return
                }
                val networkCallback = CellNetworkCallback(this, emitter)
                // Set before the request so unregisterNetworkCallBack, called from onUnavailable
                // or the timeout, has the callback to remove.
                switcher.networkCallback = networkCallback
                try {
                    val request = NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .build()
                    switcher.connectivityManager.requestNetwork(request, networkCallback)
                } catch (e: Exception) {
                    // A failed requestNetwork surfaces as NetworkSwitchException; the callback was
                    // never registered, so only the field is cleared.
                    emitter.onError(NetworkSwitcher.NetworkSwitchException(e))
                    // not registered
                    switcher.networkCallback = null
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private class CellNetworkCallback(
            private val subscriber: CellNetworkSubscriber,
            private val emitter: CompletableEmitter
        ) : ConnectivityManager.NetworkCallback() {
            /**
             * Completes whether or not binding worked; the callback stays registered so onLost can
             * still unbind.
             */
            override fun onAvailable(network: Network) {
                NetworkEvents.sendNetworkSwitchEvent(
                        if (subscriber.switcher.bindToNetwork(network))
                            NetworkEvents.NetworkType.CELL
                        else NetworkEvents.NetworkType.DEFAULT)
                emitter.onComplete()
            }

            /**
             * Unbinds but keeps the callback and field set, so blockingSwitchToDefaultNetwork
             * still acts later.
             */
            override fun onLost(network: Network) {
                super.onLost(network)
                subscriber.switcher.switchToDefault()
            }

            /**
             * No cellular network could be provided: the callback is removed and the subscriber
             * completes rather than failing.
             */
            override fun onUnavailable() {
                super.onUnavailable()
                subscriber.switcher.unregisterNetworkCallBack()
                emitter.onComplete()
            }
        }
    }

    /**
     * Timeout fallback: reports DEFAULT before the timeout path unregisters the pending request.
     */
    private object DefaultNetworkAction : Action {
        override fun run() {
            NetworkEvents.sendNetworkSwitchEvent(NetworkEvents.NetworkType.DEFAULT)
        }
    }

    companion object {
        /**
         * Seconds switchToCellNetwork waits for a cellular network before falling back.
         */
        private const val CELL_NETWORK_SEARCH_TIMEOUT_SECONDS = 5L
    }
}
