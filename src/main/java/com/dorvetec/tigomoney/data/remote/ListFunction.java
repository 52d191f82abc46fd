package com.dorvetec.tigomoney.data.remote;

import java.util.List;

import io.reactivex.functions.Function;

public final class ListFunction implements Function {
	public static final ListFunction INSTANCE = new ListFunction();

	private ListFunction() {
	}

	/**
	 * Hands the list to asIterable and returns that same list instance.
	 */
	@Override
	public final Object apply(Object value) throws Exception {
		List list = (List) value;
		ImtRepository.asIterable(list);

		return list;
	}
}
