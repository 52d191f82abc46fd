package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.api.ApiResponse;
import com.dorvetec.tigomoney.model.ApiError2;
import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.data.model.TopUpDao;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.data.repository.TopUpRepository;
import com.dorvetec.tigomoney.helpers.Logger;
import com.dorvetec.tigomoney.analytics.EventTracker;

import java.util.List;

import m.a.a0;
import m.a.f;
import m.a.m0.a;
import m.a.x;
import m.a.y;

public class TopUpRepositoryImpl extends BaseRepository implements TopUpRepository {

    /**
     * Sent as the model argument of sendTopUp when the destination is not the session's own
     * number; SELF_MODEL is sent when it is.
     */
    public static final String OTHER_MODEL = "PM2";
    public static final String SELF_MODEL = "";
    private final TopUpDao topUpDao;
    private final UserDao userDao;
    private final EventTracker eventTracker;

    /**
     * Stays null until cache() first runs. getCachedAvailableTopUps reads null as "no fetch
     * started yet".
     */
    private a<List<DonationItem>> topUpAmountCache;

    public TopUpRepositoryImpl(x subscribeScheduler, x observeScheduler,
                               TopUpDao topUpDao,
                               UserDao userDao,
                               EventTracker eventTracker) {
        super(subscribeScheduler, observeScheduler);
        this.topUpDao = topUpDao;
        this.userDao = userDao;
        this.eventTracker = eventTracker;
    }

    /**
     * Runs after every successful send, so balances are updated before the transaction result
     * reaches the caller.
     */
    private a0 updateBalancesAfterTopUp(TransactionResult transactionResult) throws Exception {
        return updateBalances(userDao, eventTracker).f(y.q(transactionResult));
    }

    /**
     * Only code 0 becomes an error through createError; any other code yields null.
     */
    private y toErrorIfFailed(ApiError2 error) {
        if (error.code() == 0) {
            return y.j(createError(0, error));
        }
        return null;
    }

    private a0 handleTopUpErrors(y single) {
        return handleErrors(single, error -> {
            return toErrorIfFailed(error);
        });
    }

    private f handleRefreshErrors(m.a.b completable) {
        return handleErrors(completable, null);
    }

    /**
     * The reason is the ApiError2 itself or the throwable's toString(), as chosen by getError.
     */
    private void logFetchTopUpAmountsFailure(Throwable throwable) throws Exception {
        EventTracker.Event event = eventTracker.start("Fetch TopUp amounts failed");
        event.put("reason", getError(throwable));
        event.send();
    }

    /**
     * The three log hooks come before updateBalancesAfterTopUp and handleTopUpErrors, so they see
     * the outcome of sendTopUp itself.
     */
    private a0 sendTopUpFlow(long amount, String msisdn, boolean isSelf,
                             String accountBalance, ApiResponse request) throws Exception {
        return topUpDao.sendTopUp(amount, msisdn,
                isSelf ? SELF_MODEL : OTHER_MODEL,
                accountBalance)
                .h(disposable -> logTopUpAcceptSummary(isSelf, amount, msisdn, disposable))
                .i(result -> logTopUpSuccess(isSelf, msisdn, amount, result))
                .g(error -> logTopUpFailure(isSelf, msisdn, amount, error))
                .l(this::updateBalancesAfterTopUp)
                .d(this::handleTopUpErrors)
                .d(this::prepare);
    }

    /**
     * ApiError2 instances stay as objects so the event keeps their fields; any other throwable is
     * reduced to its toString().
     */
    private Object getError(Throwable error) {
        return error instanceof ApiError2 ? error : error.toString();
    }

    private a0 fetchFeesFlow(long amount, String msisdn,
                             ApiResponse request) throws Exception {
        return topUpDao.getFees(amount, msisdn)
                .g(this::logFetchFeesFailure)
                .d(this::handleFeeErrors)
                .d(this::prepare);
    }

    private void logFetchFeesFailure(Throwable throwable) throws Exception {
        EventTracker.Event event = eventTracker.start("Fetch Fees topup failed");
        event.put("error", getError(throwable));
        event.send();
    }

    private a0 handleFeeErrors(y single) {
        return handleErrors(single, null);
    }

    private void logTopUpAcceptSummary(boolean isSelf, long amount, String msisdn, m.a.d0.b disposable) throws Exception {
        EventTracker.Event event = eventTracker.start(isSelf ? "Topup SELF Accept Summary" : "Topup Others Accept Summary");
        event.put("amount", amount);
        event.put("destination msisdn", msisdn);
        event.send();
    }

    /**
     * The same SELF/Others event name goes to both EventTracker and Logger, so the two logs stay
     * aligned.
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
     * Synchronized so that concurrent first callers all share one cache instance.
     */
    public synchronized a<List<DonationItem>> cache() {
        if (topUpAmountCache == null) {
            topUpAmountCache = a.f();
        }
        return topUpAmountCache;
    }

    @Override
    public synchronized m.a.p_2<List<DonationItem>> getCachedAvailableTopUps() {
        if (topUpAmountCache == null) {
            return refreshCachedAvailableTopUps().e(cache());
        } else {
            return topUpAmountCache.compose(this::prepare);
        }
    }

    @Override
    public y<FeeItem> getFees(long amount, String msisdn) {
        // A fresh token is obtained before fees are requested; only the first emission is used.
        return refreshToken().firstOrError()
                .l(request ->
                        fetchFeesFlow(amount, msisdn, request)
                );
    }

    @Override
    public synchronized m.a.b refreshCachedAvailableTopUps() {
        return
                topUpDao.getAvailableTopUps()
                        .i(cache()::onNext)
                        .p()
                        .h(this::handleRefreshErrors)
                        .l(this::logFetchTopUpAmountsFailure)
                        .h(this::prepare);
    }

    @Override
    public y<TransactionResult> sendTransaction(long amount, String msisdn, String balance) {
        // Case is ignored when comparing with the session number. A null msisdn throws
        // NullPointerException here, before any request; a null session number makes isSelf false.
        boolean isSelf = msisdn.equalsIgnoreCase(UserSession.getMsisdn());
        return refreshToken().firstOrError()
                .l(request -> sendTopUpFlow(amount, msisdn, isSelf, balance, request));
    }
}
