/*
 * Handles mobile top-ups: sending a top-up, fetching its fees, and caching the list of available
 * top-up amounts. Each remote call first takes the first value from refreshToken and then runs the
 * DAO call. Analytics events are attached to subscription, success and failure, and the result
 * passes through the shared handleErrors and prepare steps. Available amounts are kept in a lazily
 * created BehaviorSubject that refreshCachedAvailableTopUps fills, so later subscribers receive
 * the latest list.
 */
package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.ApiError2;
import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.data.model.TopUpDao;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.login.TopUpRepository;
import com.dorvetec.tigomoney.helpers.Logger;
import com.dorvetec.tigomoney.analytics.EventTracker;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public class TopUpRepositoryImpl extends BaseRepository implements TopUpRepository {

    /**
     * Sent as the model argument when the recipient is not the session's own number; SELF_MODEL is
     * sent otherwise.
     */
    public static final String OTHER_MODEL = "PM2";
    public static final String SELF_MODEL = "";
    private final TopUpDao topUpDao;
    private final UserDao userDao;
    private final EventTracker eventTracker;

    /**
     * Created lazily under the synchronized methods. Once created, it replays the last amounts
     * list pushed by a refresh.
     */
    private BehaviorSubject<List<DonationItem>> topUpAmountCache;

    public TopUpRepositoryImpl(Scheduler subscribeScheduler, Scheduler observeScheduler,
                               TopUpDao topUpDao,
                               UserDao userDao,
                               EventTracker eventTracker) {
        super(subscribeScheduler, observeScheduler);
        this.topUpDao = topUpDao;
        this.userDao = userDao;
        this.eventTracker = eventTracker;
    }

    /**
     * Emits the original result only after the balance update completes. If that update fails, the
     * top-up Single fails too.
     */
    private SingleSource updateBalancesAfterTopUp(TransactionResult transactionResult) throws Exception {
        return updateBalances(userDao, eventTracker).andThen(Single.just(transactionResult));
    }

    private Single toErrorIfFailed(ApiError2 error) {
        if (error.code() == 0) {
            return Single.error(createError(0, error));
        }
        return null;
    }

    private SingleSource handleTopUpErrors(Single single) {
        return handleErrors(single, error -> {
            return toErrorIfFailed(error);
        });
    }

    private CompletableSource handleRefreshErrors(Completable completable) {
        return handleErrors(completable, null);
    }

    private void logFetchTopUpAmountsFailure(Throwable throwable) throws Exception {
        EventTracker.Event event = eventTracker.start("Fetch TopUp amounts failed");
        event.put("reason", getError(throwable));
        event.send();
    }

    /**
     * doOnError sits before flatMap, so only sendTopUp errors are logged as top-up failures, not
     * balance-update errors. doOnSubscribe fires on every subscription, so each resubscribe logs
     * another accept summary.
     */
    private SingleSource sendTopUpFlow(long amount, String msisdn, boolean isSelf,
                             String pin, ApiResponse request) throws Exception {
        return topUpDao.sendTopUp(amount, msisdn,
                isSelf ? SELF_MODEL : OTHER_MODEL,
                pin)
                .doOnSubscribe(disposable -> logTopUpAcceptSummary(isSelf, amount, msisdn, disposable))
                .doOnSuccess(result -> logTopUpSuccess(isSelf, msisdn, amount, result))
                .doOnError(error -> logTopUpFailure(isSelf, msisdn, amount, error))
                .flatMap(this::updateBalancesAfterTopUp)
                .compose(this::handleTopUpErrors)
                .compose(this::prepare);
    }

    /**
     * ApiError2 instances go into the event as objects; any other Throwable is reduced to its
     * toString text.
     */
    private Object getError(Throwable error) {
        return error instanceof ApiError2 ? error : error.toString();
    }

    private SingleSource fetchFeesFlow(long amount, String currency,
                             ApiResponse request) throws Exception {
        return topUpDao.getFees(amount, currency)
                .doOnError(this::logFetchFeesFailure)
                .compose(this::handleFeeErrors)
                .compose(this::prepare);
    }

    private void logFetchFeesFailure(Throwable throwable) throws Exception {
        EventTracker.Event event = eventTracker.start("Fetch Fees topup failed");
        event.put("error", getError(throwable));
        event.send();
    }

    private SingleSource handleFeeErrors(Single single) {
        return handleErrors(single, null);
    }

    /**
     * Runs when the top-up Single is subscribed, before the request completes.
     */
    private void logTopUpAcceptSummary(boolean isSelf, long amount, String msisdn, Disposable disposable) throws Exception {
        EventTracker.Event event = eventTracker.start(isSelf ? "Topup SELF Accept Summary" : "Topup Others Accept Summary");
        event.put("amount", amount);
        event.put("destination msisdn", msisdn);
        event.send();
    }

    /**
     * The same success name goes to both EventTracker and Logger.
     */
    private void logTopUpSuccess(boolean isSelf, String msisdn, long amount, TransactionResult result) throws Exception {
        EventTracker.Event event = eventTracker
                .start(isSelf ? "Topup SELF Success" : "Topup Others Success");
        event.put("msisdn", msisdn);
        event.put("amount", amount);
        event.send();
        Logger.logEvent(!isSelf ? "Topup Others Success" : "Topup SELF Success");
    }

    private void logTopUpFailure(boolean isSelf, String msisdn, long amount, Throwable error) throws Exception {
        EventTracker.Event event = eventTracker
                .start(!isSelf ? "Topup Others Fail" : "Topup SELF Fail");
        event.put("msisdn", msisdn);
        event.put("amount", amount);
        event.put("reason", getError(error));
        event.send();
        Logger.logEvent(!isSelf ? "Topup Others Fail" : "Topup SELF Fail");
    }

    /**
     * synchronized, so concurrent first callers share one subject.
     */
    public synchronized BehaviorSubject<List<DonationItem>> cache() {
        if (topUpAmountCache == null) {
            topUpAmountCache = BehaviorSubject.create();
        }
        return topUpAmountCache;
    }

    @Override
    public synchronized Observable<List<DonationItem>> getCachedAvailableTopUps() {
        // On the first call, the refresh runs before the subject is read. The method reference
        // cache()::onNext creates the subject while the refresh chain is being built, so later
        // calls take the else branch even before that refresh finishes.
        if (topUpAmountCache == null) {
            return refreshCachedAvailableTopUps().andThen(cache());
        } else {
            return topUpAmountCache.compose(this::prepare);
        }
    }

    @Override
    public Single<FeeItem> getFees(long amount, String currency) {
        return refreshToken().firstOrError()
                .flatMap(request ->
                        fetchFeesFlow(amount, currency, request)
                );
    }

    @Override
    public synchronized Completable refreshCachedAvailableTopUps() {
        // The failure event is logged after handleRefreshErrors, so it sees the error as that step
        // passes it on.
        return
                topUpDao.getAvailableTopUps()
                        .doOnSuccess(cache()::onNext)
                        .ignoreElement()
                        .compose(this::handleRefreshErrors)
                        .doOnError(this::logFetchTopUpAmountsFailure)
                        .compose(this::prepare);
    }

    @Override
    public Single<TransactionResult> sendTransaction(long amount, String msisdn, String pin) {
        // Self-detection ignores case and runs when this method is called, not at subscription. A
        // null msisdn throws here before any Single exists.
        boolean isSelf = msisdn.equalsIgnoreCase(UserSession.getMsisdn());
        return refreshToken().firstOrError()
                .flatMap(request -> sendTopUpFlow(amount, msisdn, isSelf, pin, request));
    }
}
