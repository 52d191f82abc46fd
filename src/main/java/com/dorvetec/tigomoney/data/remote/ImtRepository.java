package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.data.api.ApiResponse;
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

import m.a.a0;
import m.a.f;
import m.a.k0.a;
import m.a.x;
import m.a.y;

public class ImtRepository extends BaseRepository implements com.dorvetec.tigomoney.data.repository.ImtRepository {
    private final ImtApi imtDao;
    private final UserDao userDao;

    private final a<List<ImtProvider>> imtProvidersCache = a.q();
    private EventTracker eventTracker;
    private final boolean isWUEnabled;

    public ImtRepository(x subscribeScheduler, x observeScheduler, ImtApi imtDao, UserDao userDao, EventTracker eventTracker, boolean isWUEnabled) {
        super(subscribeScheduler, observeScheduler);
        this.imtDao = imtDao;
        this.userDao = userDao;
        this.eventTracker = eventTracker;
        this.isWUEnabled = isWUEnabled;
    }

    private y<ImtOrder> getGeneratedOrderDetails(String id, String firstName, String lastName, long amount) {
        return y.q(ImtOrder.builder().status("DETAILS_UNAVAILABLE").id(id).originalCurrency("PYG").originalAmount(amount).localAmount(amount).localCurrency("PYG").sender(ImtPerson.builder().build()).receiver(ImtPerson.builder().firstName(firstName).lastName(lastName).build()).build());
    }

    private a0 handleClaimError(y source) {
        return handleErrors(source, null);
    }

    private a0 claimImtWithToken(ImtProvider provider, ImtOrder order, String str, long amount, ApiResponse apiResponse) throws Exception {
        return this.imtDao.claimImt(provider, order, str, amount)
                .l(result -> refreshBalancesAfterClaim(result))
                .d(source -> handleClaimError(source))
                .d(this::prepare);
    }

    static Iterable asIterable(List list) throws Exception {
        return list;
    }

    private boolean isProviderAvailable(ImtProvider provider) throws Exception {
        if (isWUEnabled) {
            return true;
        }
        return !"".equals(provider.id());
    }

    @Override
    public y<TransactionResult> claimImt(final ImtProvider provider, final ImtOrder order, final String pin, final long amount) {
        return refreshToken().firstOrError()
                .l(response -> claimImtWithToken(provider, order, pin, amount, response));
    }

    private a0 handleProvidersError(y source) {
        return handleErrors(source, null);
    }

    private y<TransactionResult> refreshBalancesAfterClaim(TransactionResult transaction) throws Exception {
        return updateBalances(userDao, eventTracker).f(y.q(transaction));
    }

    private ImtOrder updateAmountIfEmpty(ImtOrder order, long amount) {
        if (order.localAmount().longValue() <= 0 && amount > 0) {
            return order.toBuilder().localAmount(Long.valueOf(amount)).build();
        }
        return order;
    }

    private a0 fetchKycLevelWithToken(ApiResponse apiResponse) throws Exception {
        return this.imtDao.getKycLevel()
                .d(source -> handleKycLevelError(source))
                .d(this::prepare);
    }

    private a0<ImtOrder> fetchOrderDetailsWithToken(String id, ImtProvider provider, long amount, ApiResponse apiResponse) throws Exception {
        return imtDao.getOrderDetails(id, provider)
                .r(order -> updateAmountIfEmpty(order, amount))
                .d(source -> handleOrderDetailsError(source))
                .d(this::prepare);
    }

    private a0 handleOrderDetailsError(y source) {
        return handleErrors(source, null);
    }

    @Override
    public y<List<ImtProvider>> getImtProviders() {
        return (imtProvidersCache.r() ? imtProvidersCache.h() : imtDao.getImtProviders()
                .r(ProvidersResponse::providers)
                .o(ImtRepository::asIterable)
                .filter(provider -> isProviderAvailable(provider))
                .toList()
                .i(imtProvidersCache::onNext))
                .d(source -> handleProvidersError(source))
                .d(this::prepare);
    }

    private a0 handleKycLevelError(y source) {
        return handleErrors(source, null);
    }

    @Override
    public y<KycLevel> getKycLevel() {
        return refreshToken().firstOrError().l(response -> fetchKycLevelWithToken(response));
    }

    @Override
    public y<ImtOrder> getOrderDetails(final String id, final ImtProvider provider, final String firstName, final String lastName, final long amount) {
        if (provider.isDetailsAvailable()) {
            return refreshToken()
                    .firstOrError()
                    .l(response -> fetchOrderDetailsWithToken(id, provider, amount, response));
        }

        return getGeneratedOrderDetails(id, firstName, lastName, amount);
    }

    @Override
    public m.a.b updateKycInfo(final Date parameter1, final KycDetails.Occupation occupation, final String parameter2, final String parameter3, final String parameter4) {
        return this.imtDao.updateKycInfo(KycDetails.builder()
                .level(2)
                .expirationDate(DateParser.format(parameter1))
                .occupation(occupation)
                .address(Address.builder()
                        .neighborhood(parameter3)
                        .polygon(parameter4)
                        .street(parameter2)
                        .build())
                .build())
                .h(source -> handleKycUpdateError(source))
                .h(this::prepare);
    }

    private f handleKycUpdateError(m.a.b source) {
        return handleErrors(source, null);
    }
}
