package com.dorvetec.tigomoney.data.remote;

import java.util.List;

import m.a.f0.n_2;

public final class ListFunction implements n_2 {
	public static final ListFunction INSTANCE = new ListFunction();

	private ListFunction() {
	}

	/**
	 * Hands the list to prepareProviders and returns that same list instance.
	 */
	@Override
	public final Object apply(Object value) throws Exception {
		List list = (List) value;
		ImtRepositoryImpl.prepareProviders(list);

		return list;
	}
}
