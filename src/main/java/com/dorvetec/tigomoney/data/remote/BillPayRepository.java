package com.dorvetec.tigomoney.data.remote;

import com.dorvetec.tigomoney.data.api.ApiResponse;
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

import m.a.a0;
import m.a.f0.n_2;
import m.a.k_2;
import m.a.p_2;
import m.a.u_2;
import m.a.x;
import m.a.y;

public class BillPayRepository extends BaseRepository implements com.dorvetec.tigomoney.data.repository.BillPayRepository {
    private final m.a.m0.a<CompaniesResult> cache;
    private final BillPayDao billPayDao;
    private final UserDao userDao;
    private final EventTracker eventTracker;

    private u_2 filterFeaturedCompanies(final String str, p_2<CompaniesResult> source) {
        return getCompaniesByFilter(source, result -> result.featured().companies(), str);
    }

    public BillPayRepository(x subscribeScheduler,x observeScheduler,final BillPayDao billPayDao, final UserDao userDao, final EventTracker eventTracker) {
        super(subscribeScheduler, observeScheduler);
        this.cache = m.a.m0.a.f();

        this.billPayDao = billPayDao;
        this.userDao = userDao;
        this.eventTracker = eventTracker;
    }

    private u_2 filterOtherCompanies(final String str, p_2<CompaniesResult> source) {
        return getCompaniesByFilter(source, result -> result.others().companies(), str);
    }

    private u_2 filterRecentCompanies(final String str, p_2<CompaniesResult> source) {
        return getCompaniesByFilter(source, result -> result.recent().companies(), str);
    }

    private a0<BillFee> handleBillFeeError(y<BillFee> source) {
        return handleErrors(source, null);
    }

    private a0<BillFee> fetchBillFeeWithToken(final long amount, final Bill bill, final Company company, ApiResponse apiResponse) throws Exception {
        return billPayDao.getBillFee(amount, bill, company)
                .d(source -> handleBillFeeError(source))
                .d(this::prepare);
    }

    private a0 handleCompanyBillsError(y source) {
        return handleErrors(source, null);
    }

    private a0<CompaniesResult> fetchCompaniesWithToken(ApiResponse apiResponse) throws Exception {
        return billPayDao.getCompanies();
    }

    private a0<CompaniesResult> handleCompaniesError(y<CompaniesResult> source) {
        return handleErrors(source, null);
    }

    private p_2<List<Company>> getCompaniesByFilter(p_2<CompaniesResult> source, n_2<CompaniesResult, List<Company>> selector, String searchTerm) {
        p_2<List<Company>> companies = source.map(selector);
        p_2<List<Company>> filtered = companies.map(list -> filterCompaniesByName(searchTerm, list));
        // an empty search term returns the unfiltered list
        return (!searchTerm.equals("") ? filtered : companies).compose(this::prepare);
    }

    private List<Company> filterCompaniesByName(String str, List companies) throws Exception {
        ArrayList arrayList = new ArrayList();
        int size = companies.size();
        for (int i = 0; i < size; i++) {
            Company company = (Company) companies.get(i);
            if (filterCompany(company, str)) {
                arrayList.add(company);
            }
        }
        return arrayList;
    }

    private a0 fetchCompanyBillsWithToken(final String accountNumber, final Company company, final ReferenceType referenceType, ApiResponse apiResponse) throws Exception {
        return this.billPayDao.getCompanyBills(accountNumber, company, referenceType)
                .o(CompanyBillsResponse::bills)
                .map(bill -> Bill.builder(bill)
                        .setReferenceNumber(!StringUtils.isEmpty(bill.referenceNumber()) ? bill.referenceNumber() : accountNumber)
                        .build())
                .toSortedList((bill, bill2) -> bill.displayOrder() - bill2.displayOrder())
                .d(source -> handleCompanyBillsError(source))
                .d(this::prepare);
    }

    @Override
    public y<BillFee> getBillFee(final long amount, final Bill bill, final Company company) {
        return refreshToken().firstOrError().l(response -> fetchBillFeeWithToken(amount, bill, company, response));
    }

    @Override
    public y<CompaniesResult> getCompanies() {
        return cache
                .firstElement()
                .s(1L, TimeUnit.MILLISECONDS, k_2.g())
                .r(refreshToken()
                        .firstOrError()
                        .l(response -> fetchCompaniesWithToken(response)))
                .i(this.cache::onNext)
                .d(source -> handleCompaniesError(source))
                .d(this::prepare);
    }

    private List<Bill> getLocallyDefinedBill(String str, ReferenceType referenceType) {
        return Collections.singletonList(Bill.builder().setReferenceNumber(str).setCurrency(CurrencyFormatter.getCurrencySymbol()).setTransactionId("LOCAL_DEFINED_BILL").setReferenceId(referenceType.id()).setAmount(0L).setReferenceCode(referenceType.code()).build());
    }

    @Override
    public y<List<Bill>> getCompanyBills(final String accountNumber, final Company company, final ReferenceType referenceType) {
        if (!company.billAccessible()) {
            return y.q(getLocallyDefinedBill(accountNumber, referenceType));
        }

        return refreshToken().firstOrError()
                .l(response -> fetchCompanyBillsWithToken(accountNumber, company, referenceType, response))
                .d(source -> handleCompanyBillsOuterError(source));
    }

    @Override
    public p_2<List<Company>> getFeaturedCompanies(final String searchTerm) {
        return this.cache.compose(observable -> filterFeaturedCompanies(searchTerm, observable));
    }

    @Override
    public y<com.dorvetec.tigomoney.data.repository.BillPayRepository.FeaturedBills> getFeaturedCompanyBills(final Company company, final String searchTerm) {
        final ReferenceType referenceType = ReferenceTypeResolver.resolve(company.referenceTypes());
        if (referenceType == null) {
            return y.j(new ApiException(0));
        }

        return getCompanyBills(searchTerm, company, referenceType)
                .l(list -> {
                    if (list.size() == 0) {
                        return y.j(new ApiException(0));
                    }
                    return y.q(new com.dorvetec.tigomoney.data.repository.BillPayRepository.FeaturedBills(list, referenceType));
                });

    }

    @Override
    public p_2<List<Company>> getOthersCompany(final String str) {
        return this.cache.compose(observable -> filterOtherCompanies(str, observable));
    }

    @Override
    public p_2<List<Company>> getRecentCompanies(final String str) {
        return this.cache.compose(observable -> filterRecentCompanies(str, observable));
    }

    private y<TransactionResult> refreshBalancesAfterPayment(TransactionResult paymentResult) throws Exception {
        return updateBalances(userDao, eventTracker).f(y.q(paymentResult));
    }

    private y<TransactionResult> payBillWithToken(Company company, ReferenceType referenceType, Bill bill, String reference, long amount, long fee, String parameter8,
                                                  ApiResponse apiResponse) throws Exception {
        return this.billPayDao
                .payBill(company, referenceType, bill, reference, amount, fee, parameter8)
                .l(result -> refreshBalancesAfterPayment(result))
                .d(this::handleBillPayApiError)
                .d(this::prepare);
    }

    private y mapBillPayError(ApiError2 apiError2) {
        if (apiError2.code() == 1) {
            return y.j(createError(1, apiError2));
        }
        return null;
    }

    private y handleBillPayApiError(y source) {
        return handleErrors(source, this::mapBillPayError);
    }

    @Override
    public y<TransactionResult> payBill(final Company company,
                                        final ReferenceType referenceType,
                                        final Bill bill,
                                        final String reference,
                                        final long amount,
                                        final long fee,
                                        final String parameter8) {
        return refreshToken().firstOrError().l(response -> payBillWithToken(company, referenceType, bill, reference, amount, fee, parameter8, response));

    }

    boolean filterCompany(Company company, String searchTerm) {
        String str = company.companyName();
        return str != null && str.toLowerCase().contains(searchTerm.toLowerCase());
    }

    private a0 handleCompanyBillsOuterError(y source) {
        return handleErrors(source, null);
    }
}
