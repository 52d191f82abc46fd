/*
 * Adapts a Kotlin Function1 to RxJava's Function by forwarding each apply call to invoke.
 */
package com.dorvetec.tigomoney.login;

import io.reactivex.functions.Function;

final class LambdaFunction implements Function {
	private final kotlin.jvm.functions.Function1 function;

	LambdaFunction(kotlin.jvm.functions.Function1 function) {
		this.function = function;
	}

	@Override
	public final Object apply(Object value) {
		return function.invoke(value);
	}
}
