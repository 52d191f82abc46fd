/*
 * Implements UserRepository on top of BaseRepository. It pairs UserDao calls with BaseRepository's
 * error conversion and scheduler steps. Balance fetches are deduplicated through one shared
 * in-flight observable kept in a synchronized field, and each success updates both UserSession and
 * the static balances cache. PIN changes update the session PIN as the request moves forward, and
 * an encrypted payload goes to the server when one is available.
 */
package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.common.CachedValue;
import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.model.UserInfo;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.PinEncrypter;
import com.dorvetec.tigomoney.analytics.EventTracker;

import java.util.concurrent.TimeUnit;

import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public class UserRepositoryImpl extends BaseRepository implements UserRepository {
	/**
	 * How long, in milliseconds, getCachedBalancesOrUpdate waits for the cache to emit before
	 * falling back to a network fetch.
	 */
	private static final long CACHE_TIMEOUT_MILLIS = 10L;
	private final UserDao userDao;
	private final PinEncrypter pinEncrypter;
	private final EventTracker eventTracker;
	/**
	 * The shared in-flight balance request. It is non-null only while a fetch is running; success
	 * and failure both reset it to null.
	 */
	private Observable<Balances> requestBalancesObservable;

	public UserRepositoryImpl(Scheduler backgroundScheduler,
							  Scheduler uiScheduler,
							  UserDao userDao,
							  EventTracker eventTracker,
							  PinEncrypter pinEncrypter) {
		super(backgroundScheduler, uiScheduler);
		this.userDao = userDao;
		this.eventTracker = eventTracker;
		this.pinEncrypter = pinEncrypter;
	}

	private <T> SingleSource<T> handleBalancesErrors(Single<T> single) {
		return handleErrors(single, null);
	}

	private void logBalancesFailure(Throwable throwable) throws Exception {
		// Clearing it first lets the next getUserBalances call start a fresh request instead of
		// reusing this failed one.
		resetBalancesObservable();


		// Every error that reaches this point has already gone through handleErrors with a null
		// mapper, so it is an ApiException.
		String errString = throwable instanceof ApiException ? ((ApiException) throwable).fullErrorString : null;
		eventTracker.event("Fetch Balances failed")
				.property("error", errString)
				.send();
	}

	private SingleSource handleUserInfoErrors(Single single) {
		return handleErrors(single, null);
	}

	private CompletableSource handleChangePinErrors(Completable completable) {
		return handleErrors(completable, null);
	}

	private synchronized void resetBalancesObservable() {
		requestBalancesObservable = null;
	}

	private CompletableSource handleTempPinErrors(Completable completable) {
		return handleErrors(completable, null);
	}

	private void onBalancesFetched(Balances balances) throws Exception {
		UserSession.setsBalance(balances.totalAmount());
		updateBalancesCache(balances);
		resetBalancesObservable();
	}

	@Override
	public Completable changePin(String oldPin, String newPin) {
		String currentPin = UserSession.getPin();

		String encryptedPin = pinEncrypter.encrypt(newPin);
		// If encrypt returns null, the new PIN is sent exactly as given.
		String payloadPin = encryptedPin == null ? newPin : encryptedPin;

		// On error the session PIN goes back to currentPin, and on completion it becomes newPin.
		// The doOnSubscribe step sets oldPin when Config.isStoredPinEnabled() is true, otherwise currentPin.
		return userDao.changePin(payloadPin)
				.compose(completable -> handleChangePinErrors(completable))
				.compose(this::prepare)
				.doOnSubscribe(disposable -> UserSession.setPin(!Config.isStoredPinEnabled() ? currentPin : oldPin))
				.doOnError(throwable -> UserSession.setPin(currentPin))
				.doOnComplete(() -> {
					UserSession.setPin(newPin);
				});
	}

	@Override
	public Completable changeTemporaryPin(String msisdn, String temporaryPin, String newPin) {
		return userDao.changeTemporaryPin(msisdn, temporaryPin, newPin)
				.doOnComplete(() -> {
					UserSession.setPin(newPin);
				})
				.compose(completable -> handleTempPinErrors(completable))
				.compose(this::prepare);
	}

	public final void clearBalancesCache() {
		clearCache();
	}

	/**
	 * Maybe.concat subscribes to the network source only if the cache Maybe ends empty, for
	 * example when nothing is cached and the 10 ms timeout fires.
	 */
	@Override
	public Single<Balances> getCachedBalancesOrUpdate() {
		// Use the cached balances if one arrives shortly, otherwise fetch them from the server
		return Maybe.concat(
				getBalancesCache()
						.map(b -> b.value)
						.firstElement()
						.timeout(CACHE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS, Maybe.empty())
						.compose(this::prepare),
				getUserBalances().toMaybe()
		).firstOrError();
	}

	@Override
	public synchronized Single<Balances> getUserBalances() {
		// A caller that arrives while a request is running gets the same shared stream, so only
		// one network call is made.
		if (requestBalancesObservable != null) {
			return requestBalancesObservable.firstOrError();
		}

		// doOnSuccess comes before the error handling and doOnError comes after it, so
		// logBalancesFailure sees the converted ApiException.
		Single<Balances> single = userDao.getUserBalances()
				.doOnSuccess(balances -> {
					onBalancesFetched(balances);
				})
				.compose(this::handleBalancesErrors)
				.doOnError(throwable -> {
					logBalancesFailure(throwable);
				})
				.compose(this::prepare);
		// Shared so that concurrent callers reuse the request in flight
		requestBalancesObservable = single.toObservable()
				.replay().refCount();
		return requestBalancesObservable.firstOrError();
	}

	@Override
	public Single<UserInfo> getUserInfo() {
		return userDao.getUserInfo()
				.compose(this::handleUserInfoErrors)
				.compose(this::prepare);
	}

	@Override
	public Observable<CachedValue<Balances>> observeBalancesCache() {
		return getBalancesCache();
	}
}
