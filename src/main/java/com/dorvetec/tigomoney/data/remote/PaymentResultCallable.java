/*
 * A Callable holding a TransactionResult. On call it reports the result through
 * PendingTransactionRepository.returnResult and then returns that same result.
 */
package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.model.TransactionResult;

import java.util.concurrent.Callable;

public final class PaymentResultCallable implements Callable {
	public final TransactionResult result;

	public PaymentResultCallable(TransactionResult result) {
		this.result = result;
	}

	@Override
	public final Object call() throws Exception {

		PendingTransactionRepository.returnResult(result);

		return result;
	}
}
