package com.dorvetec.tigomoney.login;

@o.j_2
final class LambdaFunction implements m.a.f0.n_2 {
	private final o.z.c.l_2 function;

	LambdaFunction(o.z.c.l_2 function) {
		this.function = function;
	}

	/**
	 * Passes value to function.invoke and returns its result unchanged.
	 */
	@Override
	public final Object apply(Object value) {
		return function.invoke(value);
	}
}
