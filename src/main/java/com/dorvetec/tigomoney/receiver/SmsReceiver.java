/*
 * Turns the SMS Retriever broadcast into listener calls: a successful retrieval delivers the
 * message text, a timeout calls onTimeout, and any other status code is dropped. The owner must
 * call setListener before broadcasts arrive, because every broadcast that comes in while there is
 * no listener is ignored.
 */
package com.dorvetec.tigomoney.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever broadcast and passes the message text, or the timeout, to its
 * listener.
 */
public class SmsReceiver extends BroadcastReceiver {

    private SmsReceiverListener listener;

    public void setListener(SmsReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with another action, or with no listener set, end here before the extras are
        // read.
        if (listener == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // A missing bundle or a missing status ends handling quietly instead of throwing.
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                listener.onMessageReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                break;
            case CommonStatusCodes.TIMEOUT:
                listener.onTimeout();
                break;
            default:
                break;
        }
    }
}
