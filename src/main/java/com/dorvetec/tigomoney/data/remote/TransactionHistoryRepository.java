/*
 * Loads the last stretch of ledger history from the server and keeps the newest list in a
 * BehaviorSubject. Each successful fetch pushes its list into the subject and then answers from
 * the subject's current value. The "if cache is empty" path skips the network when the subject
 * already holds a list.
 */
package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.LedgerEntry;
import com.dorvetec.tigomoney.data.model.TransactionHistoryDao;
import com.dorvetec.tigomoney.domain.service.TransactionHistoryService;
import com.dorvetec.tigomoney.helpers.DateParser;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import io.reactivex.SingleSource;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public class TransactionHistoryRepository extends BaseRepository implements TransactionHistoryService {

    /**
     * from lies this many days before now; when now is day 40 of the year, from is day 11.
     */
    private static final int HISTORY_DAYS_LIMIT = 29;
    private final TransactionHistoryDao transactionHistoryDao;

    final BehaviorSubject<List<LedgerEntry>> transactions = BehaviorSubject.create();

    public TransactionHistoryRepository(Scheduler subscribeScheduler,
                                        Scheduler observeScheduler,
                                        TransactionHistoryDao transactionHistoryDao) {
        super(subscribeScheduler, observeScheduler);
        this.transactionHistoryDao = transactionHistoryDao;
    }

    /**
     * doOnSuccess fills the subject before cacheHistoryThen reads it back, so the Single then
     * emits the list just stored.
     */
    private SingleSource fetchHistoryFlow(Date from, Date to, ApiResponse request) throws Exception {
        return transactionHistoryDao.getTransactionsHistory(DateParser.format(from), DateParser.format(to))
                .compose(this::prepare)
                .doOnSuccess(transactions::onNext)
                .compose(this::handleHistoryErrors)
                .flatMap(this::cacheHistoryThen);
    }

    // true when the cache already holds a value
    private SingleSource loadHistoryIfCacheEmpty(Boolean hasCachedValue) throws Exception {
        // The trailing flatMap binds only to loadTransactionsHistory, not to the cached branch.
        return hasCachedValue ? getSingleFromCache() : loadTransactionsHistory()
                .flatMap(this::cacheHistoryThen);
    }

    private SingleSource cacheHistoryThen(List ledgerEntries) throws Exception {
        return getSingleFromCache();
    }

    private <T> SingleSource<T> handleHistoryErrors(Single<T> single) {
        return handleErrors(single, null);
    }

    final Single<List<LedgerEntry>> getSingleFromCache() {
        return observerTransactionsHistoryCache().firstOrError();
    }

    @Override
    public Single<List<LedgerEntry>> loadTransactionsHistory() {
        // Both dates are fixed when this method is called, so resubscribing the returned Single
        // reuses the same window.
        final Calendar c = GregorianCalendar.getInstance();
        Date to = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, -HISTORY_DAYS_LIMIT);
        Date from = c.getTime();
        return refreshToken().firstOrError()
                .flatMap(request -> fetchHistoryFlow(from, to, request));
    }

    @Override
    public Single<List<LedgerEntry>> loadTransactionsHistoryIfCacheIsEmpty() {
        // hasValue is read when this method is called, not when the Single is subscribed.
        return Single.just(transactions.hasValue())
                .flatMap(this::loadHistoryIfCacheEmpty);
    }

    @Override
    public Observable<List<LedgerEntry>> observerTransactionsHistoryCache() {
        return transactions.compose(this::prepare);
    }
}
