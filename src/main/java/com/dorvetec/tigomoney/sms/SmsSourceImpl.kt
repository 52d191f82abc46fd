/*
 * Turns SMS messages delivered through the Play services SMS Retriever into an Observable of
 * message strings. On subscription, the receiver's listener is set first, the receiver is
 * registered for SMS_RETRIEVED_ACTION, and then either user consent for the given sender or the
 * plain retriever is started. Messages are emitted as onNext and a timeout completes the stream. A
 * failure to start ends the stream with an error, and doFinally unregisters the receiver.
 */
package com.dorvetec.tigomoney.sms

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.dorvetec.tigomoney.receiver.SmsReceiver
import com.dorvetec.tigomoney.receiver.SmsReceiverListener
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import timber.log.Timber

class SmsSourceImpl(val context: Context) : SmsSource {
    override fun getSmsMessages(phoneNumber: String?): Observable<String> {
        // Single.just builds the SmsReceiver eagerly when this method is called, so every
        // subscription to the returned Observable shares that one receiver instance.
        return Single.just(SmsReceiver())
            .flatMapObservable(ReceiverFlatMapper(phoneNumber))
    }

    private inner class ReceiverFlatMapper(
        val phoneNumber: String?
    ) : Function<SmsReceiver, Observable<String>> {
        override fun apply(smsReceiver: SmsReceiver): Observable<String> {
            // doFinally runs after completion, error or disposal, so the receiver registered in
            // subscribe is unregistered on every way the stream ends.
            return Observable
                .create(SmsRetrieverSubscriber(smsReceiver))
                .doFinally(SmsReceiverUnregisterAction(smsReceiver))
        }

        private inner class SmsRetrieverSubscriber(val smsReceiver: SmsReceiver) :
            ObservableOnSubscribe<String> {

            @SuppressLint("InlinedApi")
            override fun subscribe(emitter: ObservableEmitter<String>) {
                // The listener is set before registration, so a broadcast that arrives right after
                // registerReceiver already has an emitter to reach.
                smsReceiver.setListener(SmsEmitterListener(emitter))

                registerSmsReceiver(smsReceiver)

                // With a known sender the user consent API is used, otherwise the plain retriever
                SmsRetriever.getClient(context)
                    .run {
                        if (phoneNumber != null) {
                            startSmsUserConsent(phoneNumber)
                        } else {
                            startSmsRetriever()
                        }
                    }
                    .addOnFailureListener(SmsStartFailureListener(emitter))
                    .addOnSuccessListener(SmsStartSuccessListener)
            }
        }

        private inner class SmsReceiverUnregisterAction(val smsReceiver: SmsReceiver) :
            Action {
            override fun run() {
                // Runs once per terminated or disposed subscription.
                context.unregisterReceiver(smsReceiver)
            }
        }
    }

    private fun registerSmsReceiver(smsReceiver: SmsReceiver) {
        val intentFilter = IntentFilter().apply {
            addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        }
        // Passing SmsRetriever.SEND_PERMISSION as the broadcast permission means only senders
        // holding that permission can deliver this broadcast to the receiver.
        context.registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    private class SmsEmitterListener(private val emitter: ObservableEmitter<String>) :
        SmsReceiverListener {
        override fun onMessageReceived(message: String) {
            emitter.onNext(message)
        }

        /**
         * Completing here triggers doFinally, which unregisters the receiver.
         */
        override fun onTimeout() {
            emitter.onComplete()
        }
    }

    private class SmsStartFailureListener(private val emitter: ObservableEmitter<String>) :
        OnFailureListener {
        override fun onFailure(e: Exception) {
            // The error ends the stream before logging, which also triggers the unregister action.
            emitter.onError(e)
            Timber.d(e, "SMS retriever start error")
        }
    }

    private object SmsStartSuccessListener : OnSuccessListener<Void> {
        /**
         * A successful start only logs; messages arrive later through the registered receiver.
         */
        override fun onSuccess(v: Void?) {
            Timber.d("SMS retriever successfully started")
        }
    }
}
