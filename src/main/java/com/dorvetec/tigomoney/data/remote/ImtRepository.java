/*
 * Gives Rx access to IMT providers, order details, order claims, the KYC level and KYC updates
 * through the ImtApi object. Token-guarded calls wait for the first emission of refreshToken()
 * before calling the API. Every call passes through the inherited handleErrors and prepare steps.
 * The provider list is fetched once, filtered, and kept in a BehaviorProcessor for reuse. Claiming
 * an order refreshes user balances before the result is emitted.
 */
package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.Address;
import com.dorvetec.tigomoney.model.ImtApi;
import com.dorvetec.tigomoney.model.ImtOrder;
import com.dorvetec.tigomoney.data.model.ImtPerson;
import com.dorvetec.tigomoney.model.ImtProvider;
import com.dorvetec.tigomoney.model.KycDetails;
import com.dorvetec.tigomoney.model.KycLevel;
import com.dorvetec.tigomoney.model.ProvidersResponse;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.helpers.DateParser;
import com.dorvetec.tigomoney.analytics.EventTracker;

import java.util.Date;
import java.util.List;

import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public class ImtRepository extends BaseRepository implements com.dorvetec.tigomoney.login.ImtRepository {
    private final ImtApi imtDao;
    private final UserDao userDao;

    /**
     * Holds the filtered provider list after the first successful fetch. Nothing here clears it,
     * so later getImtProviders calls return this list without a network call.
     */
    private final BehaviorProcessor<List<ImtProvider>> imtProvidersCache = BehaviorProcessor.create();
    private EventTracker eventTracker;
    private final boolean isWUEnabled;

    public ImtRepository(Scheduler subscribeScheduler, Scheduler observeScheduler, ImtApi imtDao, UserDao userDao, EventTracker eventTracker, boolean isWUEnabled) {
        super(subscribeScheduler, observeScheduler);
        this.imtDao = imtDao;
        this.userDao = userDao;
        this.eventTracker = eventTracker;
        this.isWUEnabled = isWUEnabled;
    }

    /**
     * Builds a placeholder order with status DETAILS_UNAVAILABLE from what the caller already
     * knows. It uses the id, the receiver's names and one amount as both original and local
     * amount, with an empty sender and a fixed currency code.
     */
    private Single<ImtOrder> getGeneratedOrderDetails(String id, String firstName, String lastName, long amount) {
        return Single.just(ImtOrder.builder().status("DETAILS_UNAVAILABLE").id(id).originalCurrency("PYG").originalAmount(amount).localAmount(amount).localCurrency("PYG").sender(ImtPerson.builder().build()).receiver(ImtPerson.builder().firstName(firstName).lastName(lastName).build()).build());
    }

    private SingleSource handleClaimError(Single source) {
        return handleErrors(source, null);
    }

    private SingleSource claimImtWithToken(ImtProvider provider, ImtOrder order, String requestId, long fee, ApiResponse apiResponse) throws Exception {
        return this.imtDao.claimImt(provider, order, requestId, fee)
                .flatMap(result -> refreshBalancesAfterClaim(result))
                .compose(source -> handleClaimError(source))
                .compose(this::prepare);
    }

    /**
     * Lets flattenAsObservable treat the provider list as its Iterable; the list itself is
     * returned.
     */
    static <T> Iterable<T> asIterable(List<T> list) throws Exception {
        return list;
    }

    /**
     * When isWUEnabled is set, every provider is kept. Otherwise providers with an empty id are
     * dropped.
     */
    private boolean isProviderAvailable(ImtProvider provider) throws Exception {
        if (isWUEnabled) {
            return true;
        }
        return !"".equals(provider.id());
    }

    @Override
    public Single<TransactionResult> claimImt(final ImtProvider provider, final ImtOrder order, final String requestId, final long fee) {
        return refreshToken().firstOrError()
                .flatMap(response -> claimImtWithToken(provider, order, requestId, fee, response));
    }

    private SingleSource handleProvidersError(Single source) {
        return handleErrors(source, null);
    }

    private Single<TransactionResult> refreshBalancesAfterClaim(TransactionResult transaction) throws Exception {
        return updateBalances(userDao, eventTracker).andThen(Single.just(transaction));
    }

    /**
     * The caller's amount is used only when the order reports a local amount of zero or less and
     * the caller's amount is positive. An order at 0 with amount 50000 becomes 50000, while an
     * order at 0 with amount 0 stays at 0.
     */
    private ImtOrder updateAmountIfEmpty(ImtOrder order, long amount) {
        if (order.localAmount().longValue() <= 0 && amount > 0) {
            return order.toBuilder().localAmount(Long.valueOf(amount)).build();
        }
        return order;
    }

    private SingleSource fetchKycLevelWithToken(ApiResponse apiResponse) throws Exception {
        return this.imtDao.getKycLevel()
                .compose(source -> handleKycLevelError(source))
                .compose(this::prepare);
    }

    private SingleSource<ImtOrder> fetchOrderDetailsWithToken(String id, ImtProvider provider, long amount, ApiResponse apiResponse) throws Exception {
        return imtDao.getOrderDetails(id, provider)
                .map(order -> updateAmountIfEmpty(order, amount))
                .compose(source -> handleOrderDetailsError(source))
                .compose(this::prepare);
    }

    private SingleSource handleOrderDetailsError(Single source) {
        return handleErrors(source, null);
    }

    @Override
    public Single<List<ImtProvider>> getImtProviders() {
        // Without a cached list, this fetches the providers, unwraps the response, filters each
        // one with isProviderAvailable and caches the result. With a cached list, it emits that
        // list. Unlike the other reads, no token refresh comes first.
        return (imtProvidersCache.hasValue() ? imtProvidersCache.firstOrError() : imtDao.getImtProviders()
                .map(ProvidersResponse::providers)
                .flattenAsObservable(ImtRepository::asIterable)
                .filter(provider -> isProviderAvailable(provider))
                .toList()
                .doOnSuccess(imtProvidersCache::onNext))
                .compose(source -> handleProvidersError(source))
                .compose(this::prepare);
    }

    private SingleSource handleKycLevelError(Single source) {
        return handleErrors(source, null);
    }

    @Override
    public Single<KycLevel> getKycLevel() {
        return refreshToken().firstOrError().flatMap(response -> fetchKycLevelWithToken(response));
    }

    @Override
    public Single<ImtOrder> getOrderDetails(final String id, final ImtProvider provider, final String firstName, final String lastName, final long amount) {
        // Only providers that offer details cause a token refresh and an API call. For the rest, a
        // placeholder order is returned at once.
        if (provider.isDetailsAvailable()) {
            return refreshToken()
                    .firstOrError()
                    .flatMap(response -> fetchOrderDetailsWithToken(id, provider, amount, response));
        }

        return getGeneratedOrderDetails(id, firstName, lastName, amount);
    }

    @Override
    public Completable updateKycInfo(final Date expirationDate, final KycDetails.Occupation occupation, final String address, final String city, final String country) {
        // Always sends KYC level 2 with the formatted expiration date. The city is stored as the
        // neighborhood, the country as the polygon and the address text as the street. This call
        // does not wait for a token refresh.
        return this.imtDao.updateKycInfo(KycDetails.builder()
                .level(2)
                .expirationDate(DateParser.format(expirationDate))
                .occupation(occupation)
                .address(Address.builder()
                        .neighborhood(city)
                        .polygon(country)
                        .street(address)
                        .build())
                .build())
                .compose(source -> handleKycUpdateError(source))
                .compose(this::prepare);
    }

    private CompletableSource handleKycUpdateError(Completable source) {
        return handleErrors(source, null);
    }
}
