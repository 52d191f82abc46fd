/*
 * Base class for remote repositories. prepare runs a stream on the background scheduler and
 * delivers its results on the UI scheduler. handleErrors turns any failure into an ApiException
 * through wrap and getCode. A static BehaviorSubject holds the last fetched Balances for every
 * subclass: updateBalances, updateBalancesCache and clearCache write to it, and getBalancesCache
 * reads it. refreshToken calls the network when connected and otherwise answers with a token
 * response built from the session.
 */
package com.dorvetec.tigomoney.data.remote;

import androidx.arch.core.util.Function;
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

import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import org.reactivestreams.Publisher;
import timber.log.Timber;

public class BaseRepository {
	/**
	 * Static, so all repository instances share one cache. BehaviorSubject replays its latest item
	 * to each new subscriber, so a late caller still gets balances fetched earlier.
	 */
	private final static BehaviorSubject<CachedValue<Balances>> balances = BehaviorSubject.create();
	private final Scheduler backgroundScheduler;
	private final Scheduler uiScheduler;

	public BaseRepository(Scheduler backgroundScheduler, Scheduler uiScheduler) {
		this.backgroundScheduler = backgroundScheduler;
		this.uiScheduler = uiScheduler;
	}

	/**
	 * The error helpers differ only in the factory they pass to wrap, so the fallback error comes
	 * back as the same stream type that the caller resumes with.
	 */
	private Publisher toFlowableError(Function mapper, Throwable throwable) throws Exception {
		return (Publisher) wrap(throwable, mapper, Flowable::error);
	}

	private ObservableSource toObservableError(Function mapper, Throwable throwable) throws Exception {
		return (ObservableSource) wrap(throwable, mapper, Observable::error);
	}

	private SingleSource toSingleError(Function mapper, Throwable throwable) throws Exception {
		return (SingleSource) wrap(throwable, mapper, error -> Single.error(error));
	}

	private MaybeSource toMaybeError(Function mapper, Throwable throwable) throws Exception {
		return (MaybeSource) wrap(throwable, mapper, Maybe::error);
	}

	// Known error codes pass through, anything else is reported as unprocessable
	private int getCode(ApiError2 error) {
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
			// For example, a server code of 7 or of 0 becomes -2, the same code wrap gives to
			// unexpected throwables.
			default:
				return -2;
		}
	}

	/**
	 * Built with no network call, from the session's stored auth token and plan type, so
	 * refreshToken can answer while offline.
	 */
	public static ApiResponse<AuthToken> getDummyTokenResponse() {
		final String token = UserSession.getAuthToken();
		final AuthToken dummyToken = new DummyToken(new Plan(UserSession.getPlanType()), token);

		// Expiry is now plus TimeUnit.DAYS.toMillis(1), which is 86,400,000 ms. A call made at t =
		// 1,000 ms gets 86,401,000.
		long timeExpires = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
		return new ApiResponse<AuthToken>(dummyToken, null, timeExpires, 200, null);
	}

	private CompletableSource toCompletableError(Function mapper, Throwable throwable) throws Exception {
		return (Completable) wrap(throwable, mapper, error -> Completable.error(error));
	}

	/**
	 * A null mapper means no ApiError2 gets special handling, so each one goes through getCode and
	 * createError.
	 */
	private <T> SingleSource<T> handleSingleErrors(Single<T> single) {
		return handleErrors(single, null);
	}

	/**
	 * The order of the checks matters. An ApiException passes through untouched, a
	 * NullPointerException becomes code -5, an ApiError2 goes to the caller's mapper first, and
	 * anything else is logged and becomes code -2. Every branch except a non-null mapper result
	 * ends in fallBackMapper, so the resumed stream fails with an ApiException.
	 */
	private <T> T wrap(Throwable throwable,
					   Function<ApiError2, T> connectorErrorMapper,
					   Function<ApiException, T> fallBackMapper) {
		if (throwable instanceof ApiException) {
			return fallBackMapper.apply((ApiException) throwable);
		} else if (throwable instanceof NullPointerException) {
			return fallBackMapper.apply(new ApiException(-5,
					"Null values are not allowed in RxJava 2",
					throwable));
		} else if (throwable instanceof ApiError2) {
			ApiError2 serverError = (ApiError2) throwable;

			// A mapper that returns null declines the error and falls through to the generic
			// conversion below. A non-null result replaces the error stream entirely.
			T result = connectorErrorMapper != null ? connectorErrorMapper.apply(serverError) : null;

			if (result == null) {
				ApiException apiException = createError(getCode(serverError), serverError);
				return fallBackMapper.apply(apiException);
			}

			return result;
		}

		// Reached only by throwables that match none of the three types above. The message of the
		// original throwable is kept.
		Timber.tag(tag()).w(throwable, "Unexpected error occurred");

		return fallBackMapper.apply(new ApiException(-2, throwable.getMessage(), throwable));
	}

	protected final void clearCache() {
		// Pushes an empty value instead of completing the subject, so the subject stays usable.
		// getBalancesCache filters out empty values, so a subscriber that arrives after clearing
		// gets nothing replayed until the next real value.
		balances.onNext(CachedValue.empty());
	}

	protected final ApiException createError(int code, ApiError2 e) {
		return new ApiException(code, e.getMessage(), e, e.displayMessage, e.errorWrapper == null ? null : e.errorWrapper.toString());
	}

	protected final Observable<CachedValue<Balances>> getBalancesCache() {
		return balances.filter(CachedValue::hasValue).compose(this::prepare);
	}
	protected final Completable handleErrors(Completable completable, Function<ApiError2, Completable> mapper) {
		return completable.onErrorResumeNext(throwable -> toCompletableError(mapper, throwable));
	}

	protected final <T> Flowable<T> handleErrors(Flowable<T> flowable, Function<ApiError2, Flowable> mapper) {
		return flowable.onErrorResumeNext((Throwable throwable) -> toFlowableError(mapper, throwable));
	}

	protected final <T> Maybe<T> handleErrors(Maybe<T> maybe, Function<ApiError2, Maybe> mapper) {
		return maybe.onErrorResumeNext((Throwable throwable) -> toMaybeError(mapper, throwable));
	}

	protected final <T> Observable<T> handleErrors(Observable<T> observable, Function<ApiError2, Observable> mapper) {
		return observable.onErrorResumeNext((Throwable throwable) -> toObservableError(mapper, throwable));
	}

	protected final <T> Single<T> handleErrors(Single<T> single, Function<ApiError2, Single> mapper) {
		return single.onErrorResumeNext(throwable -> toSingleError(mapper, throwable));
	}

	final void handleTokenRefreshResponse(final ApiResponse<AuthToken> response) {
		// Failed responses are dropped without any logging; only a successful response's data
		// reaches EventLogger.
		if (!response.isSuccessful()) return;

		EventLogger.onTokenRefreshed(response.data);
	}

	protected final Completable prepare(Completable completable) {
		// subscribeOn moves the work to the background scheduler, and observeOn hands each result
		// back on the UI scheduler. The overloads below repeat this pairing.
		return completable.subscribeOn(backgroundScheduler).observeOn(uiScheduler);
	}

	protected final <T> Maybe<T> prepare(Maybe<T> maybe) {
		return maybe.subscribeOn(backgroundScheduler).observeOn(uiScheduler);
	}

	protected final <T> Observable<T> prepare(Observable<T> observable) {
		return observable.subscribeOn(backgroundScheduler).observeOn(uiScheduler);
	}

	protected final <T> Single<T> prepare(Single<T> single) {
		return single.subscribeOn(backgroundScheduler).observeOn(uiScheduler);
	}

	public Observable<ApiResponse<AuthToken>> refreshToken() {
		// When offline, no request is made; the stored token is returned at once, with no prepare
		// step, on the subscribing thread.
		if (ConnectivityChecker.isConnected()) {
			return FeeRepository.getFreshToken(UserSession.getMsisdn(), UserSession.getAuthRefreshToken())
					.doOnNext(response -> Timber.d("doOnNext %s", response))
					.doOnNext(this::handleTokenRefreshResponse)
					.compose(this::prepare);
		} else {
			return Observable.just(BaseRepository.getDummyTokenResponse());
		}
	}

	protected String tag() {
		return getClass().getSimpleName();
	}

	protected final Completable updateBalances(UserDao userDao, EventTracker eventTracker) {
		// onErrorComplete swallows every error, so the returned Completable completes whether or
		// not the fetch succeeded. Callers see new balances only through the cache.
		return userDao.getUserBalances()
				.doOnError(throwable -> {
					String data = null;

					if (throwable instanceof ApiError2) {
						ApiError wrapper = ((ApiError2) throwable).errorWrapper;
						data = wrapper == null ? null : wrapper.toString();
					}

					eventTracker.event("Fetch Balances failed").property("error", data).send();
				})
				.compose(this::handleSingleErrors)
				.doOnSuccess(balances -> {
					// Only a successful fetch updates the shared cache and the session total; an
					// error leaves the last cached value in place.
					this.balances.onNext(new CachedValue<>(balances));
					UserSession.setsBalance(balances.totalAmount());
				})
				.compose(this::prepare)
				.ignoreElement()
				.onErrorComplete();
	}

	protected final void updateBalancesCache(final Balances balances) {
		this.balances.onNext(new CachedValue<>(balances));
	}

	/**
	 * Stands in for a server token when offline. It reports the plan's planName and the stored
	 * token string.
	 */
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
