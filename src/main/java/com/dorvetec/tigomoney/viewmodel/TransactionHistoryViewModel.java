package com.dorvetec.tigomoney.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.dorvetec.tigomoney.data.common.CachedValue;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.LedgerEntry;
import com.dorvetec.tigomoney.model.Wallet;
import com.dorvetec.tigomoney.domain.service.TransactionHistoryService;
import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.viewmodel.livedata.Observable;
import com.dorvetec.tigomoney.viewmodel.resource.ApprovalEvent;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

/**
 * Loads and observes the transaction history and the balances.
 */
public class TransactionHistoryViewModel extends BaseViewModel {

    final EventTracker analytics;
    final UserRepository userRepository;
    final TransactionHistoryService historyRepository;

    private MutableLiveData<HistoryData> historyData = new MutableLiveData<>();
    private MutableLiveData<Balances> balance = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<ApprovalEvent<ApiException>> error = new MutableLiveData<>();

    private boolean started = false;

    private Disposable combinedJob, balanceJob, historyJob;

    public TransactionHistoryViewModel(EventTracker analytics,
                                       TransactionHistoryService historyRepository,
                                       UserRepository userRepository) {
        this.analytics = analytics;
        this.userRepository = userRepository;
        this.historyRepository = historyRepository;
    }

    /**
     * Observes the combined data again, shows the error
     * on the screen and tracks the failure
     * @param throwable
     * @throws Exception
     */

    private void onCombinedError(Throwable throwable) throws Exception {
        // observeCombined disposes its previous subscription itself, so re-subscribing here never
        // leaves two running. The error and the failure event follow.
        observeCombined();
        postError(throwable);
        analytics.newEvent("History of transactions list display fail")
                .send();
    }

    /**
     * Tracks event displayed
     * @throws Exception
     */
    private void trackDisplayed() throws Exception {
        analytics.newEvent("History of transactions list displayed")
                .send();
    }

    /**
     * Loads history from cache.
     */
    private void loadHistoryFromCache() {
        // This uses the same historyJob as loadHistory, so loadHistory is skipped while this cache
        // load is active.
        historyJob = historyRepository.loadTransactionsHistoryIfCacheIsEmpty()
                .doOnSubscribe(this::showCacheLoading)
                .doAfterTerminate(this::hideCacheLoading)
                .doOnError(this::onHistoryError)
                .ignoreElement()
                .onErrorComplete()
                .subscribe();
    }

    // Shows a loading progress bar while the history is loading
    private void showCacheLoading(Disposable disposable) throws Exception {
        setLoading(true);
    }

    // Hide loading progres while history has been loaded
    private void hideCacheLoading() throws Exception {
        setLoading(false);
    }

    //Shows an error while history is loading
    private void onHistoryError(Throwable throwable) throws Exception {
        observeCombined();
        postError(throwable);
        analytics.newEvent("History of transactions list display fail")
                .send();
    }

    /**
     * Updates the balance every time it is called
     * @param value
     * @throws Exception
     */
    private void onBalanceUpdate(CachedValue<Balances> value) throws Exception {
        // Only the cached balances are posted. The cache wrapper is dropped.
        postBalance(value.value);
    }

    // Shows a loading progress bar while the history is loading
    private void showLoading(Disposable disposable) throws Exception {
        setLoading(true);
    }

    // Hide loading progres while history has been loaded
    private void hideLoading() throws Exception {
        setLoading(false);
    }

    public Observable<Boolean> getLoading() {
        return Observable.from(loading);
    }

    /**
     * Initializes loading of transactions history and balances
     * @param cacheOnly
     */

    public void start(boolean cacheOnly) {
        // start runs once per view model. Later calls do nothing, even with a different cacheOnly.
        if (started) return;
        started = true;

        // When cacheOnly is true, history is loaded only if its cache is empty. When it is false,
        // the full load of history and balances runs.
        if (cacheOnly){
            loadHistoryFromCache();
        } else {
            loadHistory();
        }

        // Observes for cache updates
        observeCombined();

        // Observes for balance updates
        balanceJob = userRepository.observeBalancesCache()
                .subscribe(this::onBalanceUpdate);
    }

    /**
     * Updates transactions history and balance.
     */
    public void loadHistory() {
        // Skips while either history load is active, since both share historyJob.
        if (isActive(historyJob)) return;

        // Loads history and balances together
        historyJob = Completable.merge(
                Arrays.asList(
                        historyRepository.loadTransactionsHistory().ignoreElement(),
                        userRepository.getUserBalances().ignoreElement()))
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .doOnError(this::onCombinedError)
                .doOnComplete(this::trackDisplayed)
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Observe data required to display
     * the Transaction history screen.
     */
    final void observeCombined() {
        // Keeps at most one combined subscription. It is rebuilt on every call, including calls
        // from the error handlers.
        if (isActive(combinedJob)) disposeAll(combinedJob);

        // Each HistoryData pairs the history with the balances. Its constructor reads wallets, so
        // the balances value must not be null.
        combinedJob = io.reactivex.Observable.zip(
                historyRepository.observerTransactionsHistoryCache(),
                userRepository.observeBalancesCache().map(ce -> ce.value),
                HistoryData::new)
                .subscribe(this::postHistory);
    }

    /**
     * Sets loading State
     */

    final void setLoading(boolean isLoading) {
        loading.setValue(isLoading);
    }

    final void postBalance(Balances balances) {
        balance.setValue(balances);
    }

    final void postHistory(HistoryData data) {
        historyData.setValue(data);
    }

    /**
     * Calls jobs disposal required to get data for Transaction History
     * (Balances and latest transactions)
     */
    @Override
    protected void onCleared() {
        // All three subscriptions are disposed after the base cleanup.
        super.onCleared();
        disposeAll(combinedJob, historyJob);
        disposeAll(balanceJob);
    }

    /**
     * Observes for the balance required
     * to display on screen
     * @return
     */
    public Observable<Balances> getBalance() {
        return Observable.from(balance);
    }

    /**
     * Observes the errors raised while loading
     * @return
     */
    public Observable<ApprovalEvent<ApiException>> getError() {
        return Observable.from(error);
    }

    /**
     * Posts the error to be shown on screen
     * @param throwable
     */
    final void postError(Throwable throwable) {
        this.error.setValue(new ApprovalEvent<>(toRepositoryError(throwable)));
    }

    /**
     * Observes transactions-balance pair
     * @return
     */

    public Observable<HistoryData> getHistoryData() {
        return Observable.from(historyData);
    }

    public static class HistoryData {
        public final List<LedgerEntry> transactions;
        public final List<Wallet> wallets;

        /**
         * balances must not be null. Only its wallets are kept.
         */
        public HistoryData(List<LedgerEntry> transactions, Balances balances) {
            this.transactions = transactions;
            this.wallets = balances.wallets();
        }
    }
}
