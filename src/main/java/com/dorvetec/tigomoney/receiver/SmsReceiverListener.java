/*
 * Callbacks SmsReceiver makes: the retrieved message text, or the retrieval timeout.
 */
package com.dorvetec.tigomoney.receiver;

public interface SmsReceiverListener {

    void onMessageReceived(String message);

    void onTimeout();
}
