package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.common.CachedValue;
import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.model.UserInfo;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.helpers.FeatureFlags;
import com.dorvetec.tigomoney.helpers.PinEncrypter;
import com.dorvetec.tigomoney.analytics.EventTracker;

import java.util.concurrent.TimeUnit;

import m.a.a0;
import m.a.f;
import m.a.k_2;
import m.a.p_2;
import m.a.x;
import m.a.y;

/**
 * Balance fetches are shared. While one is running, callers of getUserBalances join it instead of
 * starting another.
 */
public class UserRepositoryImpl extends BaseRepository implements UserRepository {
	/**
	 * A cached value must arrive within 10 ms to be used by getCachedBalancesOrUpdate.
	 */
	private static final long CACHE_TIMEOUT_MILLIS = 10L;
	private final UserDao userDao;
	private final PinEncrypter pinEncrypter;
	private final EventTracker eventTracker;
	private p_2<Balances> requestBalancesObservable;

	public UserRepositoryImpl(x backgroundScheduler,
							  x uiScheduler,
							  UserDao userDao,
							  EventTracker eventTracker,
							  PinEncrypter pinEncrypter) {
		super(backgroundScheduler, uiScheduler);
		this.userDao = userDao;
		this.eventTracker = eventTracker;
		this.pinEncrypter = pinEncrypter;
	}

	private a0 handleBalancesErrors(y single) {
		return handleErrors(single, null);
	}

	private void logBalancesFailure(Throwable throwable) throws Exception {
		// Cleared first, so the next getUserBalances starts a new request instead of replaying
		// this failure.
		resetBalancesObservable();


		// Only ApiException carries fullErrorString. Other throwables are logged with a null error
		// property.
		String errString = throwable instanceof ApiException ? ((ApiException) throwable).fullErrorString : null;
		eventTracker.event("Fetch Balances failed")
				.property("error", errString)
				.send();
	}

	private a0 handleUserInfoErrors(y single) {
		return handleErrors(single, null);
	}

	private f handleChangePinErrors(m.a.b completable) {
		return handleErrors(completable, null);
	}

	private synchronized void resetBalancesObservable() {
		requestBalancesObservable = null;
	}

	private f handleTempPinErrors(m.a.b completable) {
		return handleErrors(completable, null);
	}

	private void onBalancesFetched(Balances balances) throws Exception {
		// The session balance and the cache are written before the shared request is dropped.
		UserSession.setsBalance(balances.totalAmount());
		updateBalancesCache(balances);
		resetBalancesObservable();
	}

	@Override
	public m.a.b changePin(String oldPin, String newPin) {
		// Captured before the request, so a failure can restore the PIN the session held when
		// changePin was called.
		String currentPin = UserSession.getPin();

		String encyptedPin = pinEncrypter.encrypt(newPin);
		// newPin is sent as given when the encrypter returns null.
		String payloadPin = encyptedPin == null ? newPin : encyptedPin;

		// On error the session PIN goes back to currentPin, and on completion it becomes newPin.
		// The n step sets oldPin when FeatureFlags.isEnabled() is true, otherwise currentPin.
		return userDao.changePin(payloadPin)
				.h(f -> handleChangePinErrors(f))
				.h(this::prepare)
				.n(f -> UserSession.setPin(!FeatureFlags.isEnabled() ? currentPin : oldPin))
				.l(t -> UserSession.setPin(currentPin))
				.k(() -> {
					UserSession.setPin(newPin);
				});
	}

	@Override
	public m.a.b changeTemporaryPin(String temporaryPin, String previousPin, String newPin) {
		return userDao.changeTemporaryPin(temporaryPin, previousPin, newPin)
				.k(() -> {
					UserSession.setPin(newPin);
				})
				.h(f -> handleTempPinErrors(f))
				.h(this::prepare);
	}

	/**
	 * Emits an empty CachedValue into the static cache shared by every repository that reads
	 * getBalancesCache.
	 */
	public final void clearBalancesCache() {
		clearCache();
	}

	@Override
	public y<Balances> getCachedBalancesOrUpdate() {
		// Use the cached balances if one arrives shortly, otherwise fetch them from the server
		return k_2.d(
				getBalancesCache()
						.map(b -> b.value)
						.firstElement()
						.s(CACHE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS, k_2.g())
						.c(this::prepare),
				getUserBalances().z()
		).h();
	}

	@Override
	public synchronized y<Balances> getUserBalances() {
		// While a request is shared, callers get its first element rather than a new userDao call.
		if (requestBalancesObservable != null) {
			return requestBalancesObservable.firstOrError();
		}

		// The success and failure hooks both clear requestBalancesObservable, so the shared
		// request lives only until it finishes.
		y<Balances> single = userDao.getUserBalances()
				.i(balances -> {
					onBalancesFetched(balances);
				})
				.d(this::handleBalancesErrors)
				.g(throwable -> {
					logBalancesFailure(throwable);
				})
				.d(this::prepare);
		// Shared so that concurrent callers reuse the request in flight
		requestBalancesObservable = single.A()
				.replay().d();
		return requestBalancesObservable.firstOrError();
	}

	@Override
	public y<UserInfo> getUserInfo() {
		return userDao.getUserInfo()
				.d(this::handleUserInfoErrors)
				.d(this::prepare);
	}

	@Override
	public p_2<CachedValue<Balances>> observeBalancesCache() {
		return getBalancesCache();
	}
}
