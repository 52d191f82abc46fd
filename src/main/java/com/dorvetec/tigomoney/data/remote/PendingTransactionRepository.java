/*
 * Fetches, approves and rejects pending authorization transactions and reports each outcome to
 * EventTracker. A refresh runs refreshToken, then the DAO list call, then a conversion that emits
 * only the first pending item and pushes it to transactionSubject for
 * observePendingTransactionEvents subscribers. Callers during a running refresh are handed the
 * same Observable held in refreshRequest. It is cleared when the fetch terminates, so the next
 * refresh builds a new one. An approval refreshes balances before it reports success.
 */
package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.ApiError2;
import com.dorvetec.tigomoney.model.PendingTransactionDao;
import com.dorvetec.tigomoney.model.Transaction;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.domain.service.PendingTransactionService;
import com.dorvetec.tigomoney.domain.service.PendingTransactionService.RefreshReason;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.StringUtils;
import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.analytics.EventTracker.EventBuilder;

import java.util.List;

import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class PendingTransactionRepository extends BaseRepository implements PendingTransactionService {
    private final PendingTransactionDao pendingTransactionDao;
    private final UserDao userDao;

    public final static String AUTHORIZATION_ACTION_REJECT = "REJECT";
    public final static String AUTHORISATIONS_ACTION_APPROVE = "APPROVE";
    public final static String REFRESH_METHOD_MANUAL = "MANUAL";
    public final static String REFRESH_METHOD_AUTO = "AUTO";

    /**
     * Emits the first pending transaction of each successful refresh. As a PublishSubject, it
     * gives late subscribers none of the earlier items.
     */
    private PublishSubject<Transaction> transactionSubject = PublishSubject.create();

    private final EventTracker eventTracker;
    /**
     * The Observable of the current refresh; null when none has been built or the last one has
     * terminated.
     */
    private Observable<Transaction> refreshRequest;


    public PendingTransactionRepository(Scheduler subscribeScheduler, Scheduler observeScheduler,PendingTransactionDao pendingTransactionDao, UserDao userDao, EventTracker eventTracker) {
        super(subscribeScheduler, observeScheduler);
        this.pendingTransactionDao = pendingTransactionDao;
        this.userDao = userDao;
        this.eventTracker = eventTracker;

    }

    static ObservableSource asObservableSource(Observable observable) throws Exception {
        return observable;
    }

    static TransactionResult returnResult(TransactionResult result) throws Exception {
        return result;
    }

    @Override
    public Single<TransactionResult> approveTransaction(final Transaction transaction, final String pin) {
        // The balance refresh runs after the DAO completes the transaction, so the success event
        // is tracked only when both succeed. The failure handler is attached last, so it sees
        // errors already mapped by handleApproveError; for example, an API error with code 1
        // arrives as createError(0, ...).
        return this.pendingTransactionDao.completeTransaction(transaction.transactionId(), pin)
                .flatMap(result -> refreshBalancesAfterApprove(result))
                .doOnSuccess(result -> trackApproveSuccess(transaction, result))
                .compose(this::handleApproveError)
                .compose(this::prepare)
                .doOnError(error -> trackApproveFailure(transaction, error));
    }

    private <T> SingleSource<T> handleApproveError(Single<T> single) {
        return handleErrors(single, apiError -> mapApproveError(apiError));
    }

    private Single mapApproveError(ApiError2 error) {
        if (error.code() == 1) {
            return Single.error(createError(0, error));
        }
        return null;
    }

    /**
     * An empty list fails with ApiException(1). Otherwise one "Authorizations Updated" event is
     * sent per item, each with the refresh reason, a MANUAL or AUTO mode and the total count. Only
     * the first item is emitted, so three items give three events, each with quantity 3.
     */
    final Single<Transaction> convertAndTrackPendingTransactionSuccess(List<Transaction> items, RefreshReason mode) {
        if (items.isEmpty()) {
            return Single.error(new ApiException(1));
        }
        int totalItems = items.size();

        for (int i = 0; i < totalItems; i++) {
            EventBuilder builder = createPendingTransactionTrackEvent("Authorizations Updated", items.get(i));
            builder.put("authorisation_refresh_context", mode);
            builder.put("authorisation_refresh_mode", mode == RefreshReason.MANUAL_REFRESH ? "MANUAL" : "AUTO");
            builder.put("authorisation_refresh_quantity", totalItems);
            builder.send();
        }
        return Single.just(items.get(0));
    }

    /**
     * Builds a named event carrying the msisdn and a reason. A non-ApiException error gets a
     * generic text plus its message. ApiException codes -4 and 1 get fixed texts. Other codes use
     * displayMessage, or a generic text plus the message when displayMessage is empty. The caller
     * adds fields and sends the event.
     */
    final EventBuilder createErrorEvent(Throwable error, String eventName) {
        String reason;
        EventBuilder eventTracker;
        if (!(error instanceof ApiException)) {
            eventTracker = this.eventTracker.createEvent(eventName);
            eventTracker.put("msisdn", UserSession.getMsisdn());
            reason = "Unknown error occurred, unhandled exception" + error.getMessage();
        } else {
            ApiException tigoError = (ApiException) error;
            switch (tigoError.code()) {
                case -4:
                    reason = "Cannot connect to server";
                    break;
                case 1:
                    reason = "Empty result was returned from server";
                    break;
                default:
                    reason = StringUtils.isEmpty(tigoError.displayMessage) ? "Unknown error occurred " + tigoError.getMessage() : tigoError.displayMessage;
                    break;
            }
            eventTracker = this.eventTracker.createEvent(eventName);
            eventTracker.put("msisdn", UserSession.getMsisdn());
        }
        eventTracker.put("reason", reason);
        return eventTracker;
    }

    /**
     * The transaction must carry an agent, because its code and name are read without a check.
     */
    final EventBuilder createPendingTransactionTrackEvent(String eventName, Transaction transaction) {
        EventTracker.EventBuilder eventTracker = this.eventTracker.createEvent(eventName);
        eventTracker.put("msisdn", UserSession.getMsisdn());
        eventTracker.put("Tigo Money balance", UserSession.getBalance());
        eventTracker.put("Tigo Money currency", CurrencyFormatter.getCurrencyCode());
        eventTracker.put("authorization_id", transaction.transactionId());
        eventTracker.put("authorization_date", transaction.created());
        eventTracker.put("authorization_type", transaction.type());
        eventTracker.put("authorization_amount", transaction.amount());
        eventTracker.put("authorization_agent_code", transaction.agent().code());
        eventTracker.put("authorization_agent_name", transaction.agent().name());
        return eventTracker;
    }

    /**
     * Reuses refreshRequest when it exists, so the mode passed by a later caller is ignored until
     * the earlier stream terminates.
     */
    final Observable<Transaction> createRefreshPendingTransactionObservable(final RefreshReason mode) {
        if (this.refreshRequest == null) {
            this.refreshRequest = refreshToken().flatMap(response -> this.fetchPendingTransactionsWithToken(mode, response));
        }
        return this.refreshRequest;
    }


    public Single<Transaction> getPendingTransaction(final RefreshReason mode) {
        // fromCallable defers choosing the Observable until subscription, so a request cleared in
        // the meantime is rebuilt. firstOrError takes the single converted transaction.
        return Observable.fromCallable(() -> createRefreshObservable(mode)).flatMap(PendingTransactionRepository::asObservableSource).firstOrError();
    }

    @Override
    public Observable<Transaction> observePendingTransactionEvents() {
        return this.transactionSubject.compose(this::prepare);
    }

    @Override
    public Completable refreshPendingTransactions(final RefreshReason reason) {
        return getPendingTransaction(reason).ignoreElement();
    }

    @Override
    public Completable rejectTransaction(final Transaction transaction) {
        // Error mapping is applied after prepare here, and the failure event is recorded with the
        // mapped error.
        return this.pendingTransactionDao.declineTransaction(transaction.transactionId())
                .doOnComplete(() -> trackRejectSuccess(transaction))
                .compose(this::prepare)
                .compose(this::handleRejectError)
                .doOnError(error -> trackRejectFailure(transaction, error));
    }

    private CompletableSource handleRejectError(Completable completable) {
        return handleErrors(completable, null);
    }

    private void trackRejectFailure(final Transaction transaction, Throwable error) throws Exception {
        EventBuilder eventTracker = createErrorEvent(error, "Authorization Rejected Failed");
        eventTracker.put("authorization_id", transaction.transactionId());
        eventTracker.send();
    }

    private SingleSource<TransactionResult> refreshBalancesAfterApprove(final TransactionResult result) throws Exception {
        // Emits the approval result only after updateBalances completes, so a balance failure
        // fails the approval.
        return updateBalances(userDao, eventTracker).toSingle(() -> returnResult(result));
    }

    private <T> SingleSource<T> handleRefreshError(Single<T> source) {
        return handleErrors(source, apiError -> createRefreshApiException(apiError));
    }

    private Single createRefreshApiException(ApiError2 error) {
        if (error.code() == 1) {
            return Single.error(new ApiException(1));
        }
        return null;
    }

    /**
     * Tracks the start on subscribe, converts the list, publishes the first item and maps API code
     * 1 to ApiException(1) before tracking failures. doOnTerminate clears refreshRequest on
     * success or error, so the next call builds a fresh stream. The replay(), refCount() and
     * onTerminateDetach() steps are applied to the stream built for each call.
     */
    private ObservableSource fetchPendingTransactionsWithToken(final RefreshReason mode, ApiResponse apiResponse) throws Exception {
        return this.pendingTransactionDao.getPendingTransactions()
                .doOnSubscribe(this::trackRefreshStarted)
                .flatMap(list -> convertPendingTransactions(mode, list))
                .doOnSuccess(this.transactionSubject::onNext)
                .compose(this::handleRefreshError)
                .doOnError(this::trackRefreshFailure)
                .compose(this::prepare)
                .toObservable()
                .doOnTerminate(this::clearRefreshRequest)
                .replay()
                .refCount()
                .onTerminateDetach();
    }

    private SingleSource<Transaction> convertPendingTransactions(RefreshReason reason, List list) throws Exception {
        return convertAndTrackPendingTransactionSuccess(list, reason);
    }

    private void clearRefreshRequest() throws Exception {
        synchronized (this) {
            this.refreshRequest = null;
        }
    }

    private Observable createRefreshObservable(RefreshReason reason) throws Exception {
        return createRefreshPendingTransactionObservable(reason);
    }

    /**
     * Runs on each subscription to the DAO call; the disposable it receives is not used.
     */
    private void trackRefreshStarted(Disposable disposable) throws Exception {
        EventBuilder eventTracker = this.eventTracker.createEvent("Authorizations Refresh Started");
        eventTracker.put("msisdn", UserSession.getMsisdn());
        eventTracker.put("Tigo Money balance", UserSession.getBalance());
        eventTracker.put("Tigo Money currency", CurrencyFormatter.getCurrencyCode());
        eventTracker.send();
    }

    private void trackRefreshFailure(Throwable error) throws Exception {
        EventBuilder eventTracker = createErrorEvent(error, "Authorizations Refresh Failed");
        eventTracker.send();
    }

    private void trackApproveFailure(final Transaction transaction, Throwable error) throws Exception {
        EventBuilder eventTracker = createErrorEvent(error, "Authorization Approved Failed");
        eventTracker.put("authorization_id", transaction.transactionId());
        eventTracker.send();
    }

    private void trackApproveSuccess(final Transaction transaction, final TransactionResult result) throws Exception {
        EventBuilder eventTracker = createPendingTransactionTrackEvent("Authorization Approved OK", transaction);
        eventTracker.put("authorisation_action", "APPROVE");
        eventTracker.send();
    }

    private void trackRejectSuccess(final Transaction transaction) throws Exception {
        EventBuilder eventTracker = createPendingTransactionTrackEvent("Authorization Rejected OK", transaction);
        eventTracker.put("authorisation_action", "REJECT");
        eventTracker.send();
    }
}
