/*
 * Wraps the bill-payment DAO in Rx streams for listing payee companies, fetching a company's bills
 * and fees, and paying a bill. Each network call waits for the first emission of refreshToken()
 * before calling the DAO. The inherited handleErrors and prepare steps then apply the shared error
 * mapping and schedulers. The companies result is kept in a BehaviorSubject: getCompanies() fills
 * it, and the featured, other and recent lookups re-emit filtered views of it whenever it changes.
 * A successful payment refreshes balances through updateBalances before the result is emitted.
 */
package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.ApiError2;
import com.dorvetec.tigomoney.model.Bill;
import com.dorvetec.tigomoney.model.BillFee;
import com.dorvetec.tigomoney.model.BillPayDao;
import com.dorvetec.tigomoney.model.CompaniesResult;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.model.CompanyBillsResponse;
import com.dorvetec.tigomoney.model.ReferenceType;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.ReferenceTypeResolver;
import com.dorvetec.tigomoney.helpers.StringUtils;
import com.dorvetec.tigomoney.analytics.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

public class BillPayRepository extends BaseRepository implements com.dorvetec.tigomoney.login.BillPayRepository {
    /**
     * Holds the latest companies result. It stays empty until getCompanies succeeds, so the search
     * streams built on it emit nothing before that first load.
     */
    private final BehaviorSubject<CompaniesResult> cache;
    private final BillPayDao billPayDao;
    private final UserDao userDao;
    private final EventTracker eventTracker;

    /**
     * Selects the featured section of each cached result. The other and recent variants differ
     * only in the section they read.
     */
    private ObservableSource filterFeaturedCompanies(final String searchTerm, Observable<CompaniesResult> source) {
        return getCompaniesByFilter(source, result -> result.featured().companies(), searchTerm);
    }

    public BillPayRepository(Scheduler subscribeScheduler,Scheduler observeScheduler,final BillPayDao billPayDao, final UserDao userDao, final EventTracker eventTracker) {
        super(subscribeScheduler, observeScheduler);
        this.cache = BehaviorSubject.create();

        this.billPayDao = billPayDao;
        this.userDao = userDao;
        this.eventTracker = eventTracker;
    }

    private ObservableSource filterOtherCompanies(final String searchTerm, Observable<CompaniesResult> source) {
        return getCompaniesByFilter(source, result -> result.others().companies(), searchTerm);
    }

    private ObservableSource filterRecentCompanies(final String searchTerm, Observable<CompaniesResult> source) {
        return getCompaniesByFilter(source, result -> result.recent().companies(), searchTerm);
    }

    private SingleSource<BillFee> handleBillFeeError(Single<BillFee> source) {
        return handleErrors(source, null);
    }

    /**
     * The token response only sequences the call and is not read. The fee request starts once the
     * token refresh has emitted.
     */
    private SingleSource<BillFee> fetchBillFeeWithToken(final long amount, final Bill bill, final Company company, ApiResponse apiResponse) throws Exception {
        return billPayDao.getBillFee(amount, bill, company)
                .compose(source -> handleBillFeeError(source))
                .compose(this::prepare);
    }

    private SingleSource handleCompanyBillsError(Single source) {
        return handleErrors(source, null);
    }

    private SingleSource<CompaniesResult> fetchCompaniesWithToken(ApiResponse apiResponse) throws Exception {
        return billPayDao.getCompanies();
    }

    private SingleSource<CompaniesResult> handleCompaniesError(Single<CompaniesResult> source) {
        return handleErrors(source, null);
    }

    /**
     * Maps every emitted result to one section, then keeps only the companies whose name contains
     * the search term, ignoring case. For example, the term "luz" keeps "Luz Norte" and drops a
     * company with a null name. Both streams are built but only one is returned. The search term
     * must not be null, because equals is called on it.
     */
    private Observable<List<Company>> getCompaniesByFilter(Observable<CompaniesResult> source, Function<CompaniesResult, List<Company>> selector, String searchTerm) {
        Observable<List<Company>> companies = source.map(selector);
        Observable<List<Company>> filtered = companies.map(list -> filterCompaniesByName(searchTerm, list));
        // an empty search term returns the unfiltered list
        return (!searchTerm.equals("") ? filtered : companies).compose(this::prepare);
    }

    /**
     * Copies the matches into a new list in their original order. An empty input gives an empty
     * list.
     */
    private List<Company> filterCompaniesByName(String searchTerm, List companies) throws Exception {
        ArrayList arrayList = new ArrayList();
        int size = companies.size();
        for (int i = 0; i < size; i++) {
            Company company = (Company) companies.get(i);
            if (filterCompany(company, searchTerm)) {
                arrayList.add(company);
            }
        }
        return arrayList;
    }

    /**
     * A bill with no reference number takes the account number the user entered. The bills are
     * then sorted ascending by displayOrder, so orders 3, 1, 2 come out as 1, 2, 3.
     */
    private SingleSource fetchCompanyBillsWithToken(final String accountNumber, final Company company, final ReferenceType referenceType, ApiResponse apiResponse) throws Exception {
        return this.billPayDao.getCompanyBills(accountNumber, company, referenceType)
                .flattenAsObservable(CompanyBillsResponse::bills)
                .map(bill -> Bill.builder(bill)
                        .setReferenceNumber(!StringUtils.isEmpty(bill.referenceNumber()) ? bill.referenceNumber() : accountNumber)
                        .build())
                .toSortedList((bill, bill2) -> bill.displayOrder() - bill2.displayOrder())
                .compose(source -> handleCompanyBillsError(source))
                .compose(this::prepare);
    }

    @Override
    public Single<BillFee> getBillFee(final long amount, final Bill bill, final Company company) {
        // firstOrError fails the Single if refreshToken completes without emitting, so no fee
        // request is made in that case.
        return refreshToken().firstOrError().flatMap(response -> fetchBillFeeWithToken(amount, bill, company, response));
    }

    @Override
    public Single<CompaniesResult> getCompanies() {
        // Reuses the cached result when the subject already holds one. Otherwise the 1 ms timeout
        // turns the empty subject into an empty Maybe instead of waiting, which triggers a token
        // refresh and a fresh fetch. Every success, cached or fetched, is pushed back into the
        // cache, which makes the search streams re-emit.
        return cache
                .firstElement()
                .timeout(1L, TimeUnit.MILLISECONDS, Maybe.empty())
                .switchIfEmpty(refreshToken()
                        .firstOrError()
                        .flatMap(response -> fetchCompaniesWithToken(response)))
                .doOnSuccess(this.cache::onNext)
                .compose(source -> handleCompaniesError(source))
                .compose(this::prepare);
    }

    /**
     * Builds one zero-amount bill from the entered account number and the resolved reference type,
     * marked with the transaction id LOCAL_DEFINED_BILL. Companies whose bills cannot be queried
     * still get a payable item this way.
     */
    private List<Bill> getLocallyDefinedBill(String accountNumber, ReferenceType referenceType) {
        return Collections.singletonList(Bill.builder().setReferenceNumber(accountNumber).setCurrency(CurrencyFormatter.getCurrencySymbol()).setTransactionId("LOCAL_DEFINED_BILL").setReferenceId(referenceType.id()).setAmount(0L).setReferenceCode(referenceType.code()).build());
    }

    @Override
    public Single<List<Bill>> getCompanyBills(final String accountNumber, final Company company, final ReferenceType referenceType) {
        // No token refresh and no network call happen for such companies.
        if (!company.billAccessible()) {
            return Single.just(getLocallyDefinedBill(accountNumber, referenceType));
        }

        return refreshToken().firstOrError()
                .flatMap(response -> fetchCompanyBillsWithToken(accountNumber, company, referenceType, response))
                .compose(source -> handleCompanyBillsOuterError(source));
    }

    @Override
    public Observable<List<Company>> getFeaturedCompanies(final String searchTerm) {
        return this.cache.compose(observable -> filterFeaturedCompanies(searchTerm, observable));
    }

    @Override
    public Single<com.dorvetec.tigomoney.login.BillPayRepository.FeaturedBills> getFeaturedCompanyBills(final Company company, final String searchTerm) {
        // The reference type is resolved from the company's own list. If none resolves, or the
        // lookup returns no bills, the Single fails with ApiException(0). The search term is
        // passed on as the account number.
        final ReferenceType referenceType = ReferenceTypeResolver.resolve(company.referenceTypes());
        if (referenceType == null) {
            return Single.error(new ApiException(0));
        }

        return getCompanyBills(searchTerm, company, referenceType)
                .flatMap(list -> {
                    if (list.size() == 0) {
                        return Single.error(new ApiException(0));
                    }
                    return Single.just(new com.dorvetec.tigomoney.login.BillPayRepository.FeaturedBills(list, referenceType));
                });

    }

    @Override
    public Observable<List<Company>> getOthersCompany(final String searchTerm) {
        return this.cache.compose(observable -> filterOtherCompanies(searchTerm, observable));
    }

    @Override
    public Observable<List<Company>> getRecentCompanies(final String searchTerm) {
        return this.cache.compose(observable -> filterRecentCompanies(searchTerm, observable));
    }

    private Single<TransactionResult> refreshBalancesAfterPayment(TransactionResult paymentResult) throws Exception {
        return updateBalances(userDao, eventTracker).andThen(Single.just(paymentResult));
    }

    private Single<TransactionResult> payBillWithToken(Company company, ReferenceType referenceType, Bill bill, String phoneNumber, long amount, long fee, String pin,
                                                  ApiResponse apiResponse) throws Exception {
        // Balances are refreshed after the payment succeeds and before the result is emitted, so a
        // failed balance update also fails the payment. An API error with code 1 becomes
        // createError(1, ...).
        return this.billPayDao
                .payBill(company, referenceType, bill, phoneNumber, amount, fee, pin)
                .flatMap(result -> refreshBalancesAfterPayment(result))
                .compose(this::handleBillPayApiError)
                .compose(this::prepare);
    }

    private Single mapBillPayError(ApiError2 apiError2) {
        if (apiError2.code() == 1) {
            return Single.error(createError(1, apiError2));
        }
        return null;
    }

    private Single handleBillPayApiError(Single source) {
        return handleErrors(source, this::mapBillPayError);
    }

    @Override
    public Single<TransactionResult> payBill(final Company company,
                                        final ReferenceType referenceType,
                                        final Bill bill,
                                        final String phoneNumber,
                                        final long amount,
                                        final long fee,
                                        final String pin) {
        return refreshToken().firstOrError().flatMap(response -> payBillWithToken(company, referenceType, bill, phoneNumber, amount, fee, pin, response));

    }

    /**
     * Case-insensitive substring test. A company with a null name never matches, and an empty term
     * matches every named company.
     */
    boolean filterCompany(Company company, String searchTerm) {
        String companyName = company.companyName();
        return companyName != null && companyName.toLowerCase().contains(searchTerm.toLowerCase());
    }

    private SingleSource handleCompanyBillsOuterError(Single source) {
        return handleErrors(source, null);
    }
}
