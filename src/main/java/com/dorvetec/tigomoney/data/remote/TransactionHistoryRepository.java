package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.data.api.ApiResponse;
import com.dorvetec.tigomoney.model.LedgerEntry;
import com.dorvetec.tigomoney.data.model.TransactionHistoryDao;
import com.dorvetec.tigomoney.domain.service.TransactionHistoryService;
import com.dorvetec.tigomoney.helpers.DateParser;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import m.a.a0;
import m.a.m0.a;
import m.a.p_2;
import m.a.x;
import m.a.y;

public class TransactionHistoryRepository extends BaseRepository implements TransactionHistoryService {

    /**
     * The window spans 29 days back from now. If called on day 40 of the year, the request covers
     * day 11 through day 40.
     */
    private static final int HISTORY_DAYS_LIMIT = 29;
    private final TransactionHistoryDao transactionHistoryDao;

    /**
     * One shared cache for all observers. fetchHistoryFlow writes to it, and callers read back
     * from it.
     */
    final a<List<LedgerEntry>> transactions = a.f();

    public TransactionHistoryRepository(x subscribeScheduler,
                                        x observeScheduler,
                                        TransactionHistoryDao transactionHistoryDao) {
        super(subscribeScheduler, observeScheduler);
        this.transactionHistoryDao = transactionHistoryDao;
    }

    /**
     * The fetched list is pushed into the cache first and then re-read from it, so callers receive
     * what the cache holds.
     */
    private a0 fetchHistoryFlow(Date from, Date to, ApiResponse request) throws Exception {
        return transactionHistoryDao.getTransactionsHistory(DateParser.format(from), DateParser.format(to))
                .d(this::prepare)
                .i(transactions::onNext)
                .d(this::handleHistoryErrors)
                .l(this::cacheHistoryThen);
    }

    // true when the cache already holds a value
    private a0 loadHistoryIfCacheEmpty(Boolean hasCachedValue) throws Exception {
        // The ternary binds first, so cacheHistoryThen chains only onto the network branch.
        return hasCachedValue ? getSingleFromCache() : loadTransactionsHistory()
                .l(this::cacheHistoryThen);
    }

    private a0 cacheHistoryThen(List ledgerEntries) throws Exception {
        return getSingleFromCache();
    }

    private a0 handleHistoryErrors(y single) {
        return handleErrors(single, null);
    }

    final y<List<LedgerEntry>> getSingleFromCache() {
        return observerTransactionsHistoryCache().firstOrError();
    }

    @Override
    public y<List<LedgerEntry>> loadTransactionsHistory() {
        final Calendar c = GregorianCalendar.getInstance();
        Date to = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, -HISTORY_DAYS_LIMIT);
        Date from = c.getTime();
        return refreshToken().firstOrError()
                .l(request -> fetchHistoryFlow(from, to, request));
    }

    @Override
    public y<List<LedgerEntry>> loadTransactionsHistoryIfCacheIsEmpty() {
        // The flag passed on decides between cache and network, as loadHistoryIfCacheEmpty shows.
        return y.q(transactions.i())
                .l(this::loadHistoryIfCacheEmpty);
    }

    @Override
    public p_2<List<LedgerEntry>> observerTransactionsHistoryCache() {
        return transactions.compose(this::prepare);
    }
}
