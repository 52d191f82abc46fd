package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.data.common.CachedValue;
import com.dorvetec.tigomoney.model.ApiError;
import com.dorvetec.tigomoney.model.ApiError2;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.FeeRepository;
import com.dorvetec.tigomoney.model.Plan;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.helpers.ConnectivityChecker;
import com.dorvetec.tigomoney.helpers.EventLogger;
import com.dorvetec.tigomoney.analytics.EventTracker;

import java.util.concurrent.TimeUnit;

import m.a.a0;
import m.a.f;
import m.a.i_2;
import m.a.k_2;
import m.a.m0.a;
import m.a.m_2;
import m.a.p_2;
import m.a.u_2;
import m.a.x;
import m.a.y;

/**
 * Base for remote repositories. It maps errors to ApiException, subscribes on backgroundScheduler,
 * delivers on uiScheduler, and holds the balances cache.
 */
public class BaseRepository {
	/**
	 * Static, so every repository instance shares one balances cache.
	 */
	private final static a<CachedValue<Balances>> balances = a.f();
	private final x backgroundScheduler;
	private final x uiScheduler;

	public BaseRepository(x backgroundScheduler, x uiScheduler) {
		this.backgroundScheduler = backgroundScheduler;
		this.uiScheduler = uiScheduler;
	}

	private t.b.a toMaybeError(j.b.a.c.a mapper, Throwable throwable) throws Exception {
		return (t.b.a) wrap(throwable, mapper, i_2::f);
	}

	private u_2 toSingleError(j.b.a.c.a mapper, Throwable throwable) throws Exception {
		return (u_2) wrap(throwable, mapper, p_2::error);
	}

	private a0 toSingleFallback(j.b.a.c.a mapper, Throwable throwable) throws Exception {
		return (a0) wrap(throwable, mapper, f -> y.j(f));
	}

	private m_2 toFlowableError(j.b.a.c.a mapper, Throwable throwable) throws Exception {
		return (m_2) wrap(throwable, mapper, k_2::h);
	}

	// Known error codes pass through, anything else is reported as unprocessable
	private int getCode(ApiError2 error) {
		// Codes -1, -3, -4, -5 and -6 are kept. Anything else, for example a server code of 7,
		// becomes -2.
		switch (error.code()) {
			case -4:
				return -4;
			case -5:
				return -5;
			case -6:
				return -6;
			case -3:
				return -3;
			case -1:
				return -1;
			default:
				return -2;
		}
	}

	/**
	 * Stands in for a refreshed token when offline. It wraps the stored auth token with status 200
	 * and a one-day expiry.
	 */
	public static ApiResponse<AuthToken> getDummyTokenResponse() {
		final String token = UserSession.getAuthToken();
		final AuthToken dummyToken = new DummyToken(null, token);

		// Expiry is now plus 86,400,000 ms. For example, now = 1,000 gives 86,401,000.
		long timeExpires = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
		return new ApiResponse<AuthToken>(dummyToken, null, timeExpires, 200, null);
	}

	private f toCompletableError(j.b.a.c.a mapper, Throwable throwable) throws Exception {
		return (m.a.b) wrap(throwable, mapper, f -> m.a.b.p(f));
	}

	private a0 handleSingleErrors(y single) {
		return handleErrors(single, null);
	}

	/**
	 * Checks run in order. An ApiException passes as is, and a NullPointerException becomes code
	 * -5. An ApiError2 goes through connectorErrorMapper, with createError as fallback. Anything
	 * else is logged and becomes -2.
	 */
	private <T> T wrap(Throwable throwable,
					   j.b.a.c.a<ApiError2, T> connectorErrorMapper,
					   j.b.a.c.a<ApiException, T> fallBackMapper) {
		if (throwable instanceof ApiException) {
			return fallBackMapper.apply((ApiException) throwable);
		} else if (throwable instanceof NullPointerException) {
			// Shares code -5 with the server error -5 that getCode keeps.
			return fallBackMapper.apply(new ApiException(-5,
					"Null values are not allowed in RxJava 2",
					throwable));
		} else if (throwable instanceof ApiError2) {
			ApiError2 serverError = (ApiError2) throwable;

			// A null mapper and a null mapper result both lead to the default ApiException.
			T result = connectorErrorMapper != null ? connectorErrorMapper.apply(serverError) : null;

			if (result == null) {
				ApiException apiException = createError(getCode(serverError), serverError);
				return fallBackMapper.apply(apiException);
			}

			return result;
		}

		// Logged under tag(), which is the simple name of the subclass.
		u.a.a.h(tag()).p(throwable, "Unexpected error occurred");

		return fallBackMapper.apply(new ApiException(-2, throwable.getMessage(), throwable));
	}

	protected final void clearCache() {
		balances.onNext(CachedValue.empty());
	}

	protected final ApiException createError(int code, ApiError2 e) {
		// fullErrorString is null when the server error has no errorWrapper.
		return new ApiException(code, e.getMessage(), e, e.displayMessage, e.errorWrapper == null ? null : e.errorWrapper.toString());
	}

	protected final p_2<CachedValue<Balances>> getBalancesCache() {
		return balances.filter(CachedValue::isEmpty).compose(this::prepare);
	}
	/**
	 * With a null mapper, every error that reaches the subscriber is an ApiException.
	 */
	protected final m.a.b handleErrors(m.a.b completable, j.b.a.c.a<ApiError2, m.a.b> mapper) {
		return completable.v(f -> toCompletableError(mapper, f));
	}

	protected final <T> i_2<T> handleErrors(i_2<T> maybe, j.b.a.c.a<ApiError2, i_2> mapper) {
		return maybe.m(f -> toMaybeError(mapper, f));
	}

	protected final <T> k_2<T> handleErrors(k_2<T> flowable, j.b.a.c.a<ApiError2, k_2> mapper) {
		return flowable.l(f -> toFlowableError(mapper, f));
	}

	protected final <T> p_2<T> handleErrors(p_2<T> observable, j.b.a.c.a<ApiError2, p_2> mapper) {
		return observable.onErrorResumeNext(f -> toSingleError(mapper, f));
	}

	protected final <T> y<T> handleErrors(y<T> single, j.b.a.c.a<ApiError2, y> mapper) {
		return single.t(f -> toSingleFallback(mapper, f));
	}

	final void handleTokenRefreshResponse(final ApiResponse<AuthToken> response) {
		// Only successful responses are passed to EventLogger.
		if (!response.isSuccessful()) return;

		EventLogger.onTokenRefreshed(response.data);
	}

	protected final m.a.b prepare(m.a.b completable) {
		return completable.z(backgroundScheduler).s(uiScheduler);
	}

	protected final <T> k_2<T> prepare(k_2<T> flowable) {
		return flowable.p(backgroundScheduler).k(uiScheduler);
	}

	protected final <T> p_2<T> prepare(p_2<T> observable) {
		return observable.subscribeOn(backgroundScheduler).observeOn(uiScheduler);
	}

	protected final <T> y<T> prepare(y<T> single) {
		return single.y(backgroundScheduler).s(uiScheduler);
	}

	public p_2<ApiResponse<AuthToken>> refreshToken() {
		// When offline, no request is made. The caller gets the stored token with a fresh one-day
		// expiry instead.
		if (ConnectivityChecker.isConnected()) {
			return FeeRepository.getFreshToken(UserSession.getMsisdn(), UserSession.getAuthRefreshToken())
					.doOnNext(response -> u.a.a.a("doOnNext %s", response))
					.doOnNext(this::handleTokenRefreshResponse)
					.compose(this::prepare);
		} else {
			return p_2.just(BaseRepository.getDummyTokenResponse());
		}
	}

	protected String tag() {
		return getClass().getSimpleName();
	}

	/**
	 * Unlike UserRepositoryImpl.getUserBalances, this fetch is not shared. Errors are logged
	 * before handleSingleErrors maps them, so the raw ApiError2 wrapper is recorded.
	 */
	protected final m.a.b updateBalances(UserDao userDao, EventTracker eventTracker) {
		return userDao.getUserBalances()
				.g(throwable -> {
					String data = null;

					if (throwable instanceof ApiError2) {
						ApiError wrapper = ((ApiError2) throwable).errorWrapper;
						data = wrapper == null ? null : wrapper.toString();
					}

					eventTracker.event("Fetch Balances failed").property("error", data).send();
				})
				.d(this::handleSingleErrors)
				.i(balances -> {
					// Writes the shared cache directly, the same way updateBalancesCache does.
					this.balances.onNext(new CachedValue<>(balances));
					UserSession.setsBalance(balances.totalAmount());
				})
				.d(this::prepare)
				.p()
				.t();
	}

	protected final void updateBalancesCache(final Balances balances) {
		this.balances.onNext(new CachedValue<>(balances));
	}

	private static class DummyToken extends AuthToken {
		private final Plan planType;
		private final String token;

		private DummyToken(Plan planType, String token) {
			this.planType = planType;
			this.token = token;
		}

		@Override
		public String planType() {
			return planType.planName();
		}

		@Override
		public String token() {
			return token;
		}
	}
}
