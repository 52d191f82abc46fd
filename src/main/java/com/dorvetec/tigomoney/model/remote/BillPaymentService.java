/*
 * Implements BillPayDao on top of the authorised remote service. Each method first obtains the
 * authorised service, issues one bill-payment request, and passes the resulting Single through
 * handleErrors so any failure arrives as an ApiError2. Fee, company and bill lookups use the
 * shared status table with no verifier, while payBill adds a verifier that turns a 403 into code
 * 1. No state is kept beyond the inherited services provider.
 */
package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.Bill;
import com.dorvetec.tigomoney.model.BillFee;
import com.dorvetec.tigomoney.model.BillPayDao;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.model.CompaniesResult;
import com.dorvetec.tigomoney.model.CompanyBillsResponse;
import com.dorvetec.tigomoney.model.ReferenceType;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;
import com.dorvetec.tigomoney.helpers.StringUtils;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.HttpException;

public class BillPaymentService extends BaseRemoteService implements BillPayDao {

    /**
     * Sent as the literal text "null" when a reference type has an empty name.
     */
    private static final String NO_REFERENCE_NAME = "null";

    public BillPaymentService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public Single<BillFee> getBillFee(long amount, Bill bill, Company company) {
        return serviceProvider.getAuthorisedService()
                .flatMap(authorizedService -> authorizedService.getBillFee(amount,
                        company.companyCode(), bill.currency()))
                .compose(this::handleBillFeeError);
    }

    @Override
    public Single<CompaniesResult> getCompanies() {
        return serviceProvider.getAuthorisedService()
                .flatMap(AuthorisedService::getBillPayCompanies)
                .compose(this::handleCompaniesError);
    }

    @Override
    public Single<CompanyBillsResponse> getCompanyBills(String accountId, Company company, ReferenceType reference) {
        // An empty reference name is replaced by NO_REFERENCE_NAME before the request; the
        // reference's id and code are sent as they are.
        return serviceProvider.getAuthorisedService()
                .flatMap(authorizedService -> authorizedService.getBills(accountId,
                        company.companyCode(), company.companyShortName(),
                        StringUtils.isEmpty(reference.name()) ? NO_REFERENCE_NAME : reference.name(),
                        reference.id(), reference.code()))
                .compose(this::handleBillsError);
    }

    @Override
    public Single<TransactionResult> payBill(Company company, ReferenceType referenceType, Bill bill,
                                        String phoneNumber, long principalAmount, long feeAmount,
                                        String pin) {
        return serviceProvider.getAuthorisedService()
                .flatMap(authorizedService -> authorizedService.payBill(bill.referenceNumber(),
                        company.companyShortName(), company.companyCode(), principalAmount,
                        feeAmount, phoneNumber, referenceType.id(), referenceType.code(),
                        bill.billCompanyCode(), bill.accountNumber(), pin))
                .compose(this::handlePayBillError);
    }

    /**
     * Only payBill uses this. A 403 becomes ApiError2 code 1 with the parsed body, and returning
     * null sends every other status to the default table.
     */
    private Observable mapForbiddenBillError(HttpException exception) {
        if (exception.code() == 403) {
            return Observable.error(createError(1, exception));
        }
        return null;
    }

    /**
     * With this verifier a 403 on payment gives code 1, while the same status on getCompanies
     * falls to the default table and gives -6.
     */
    private SingleSource handlePayBillError(Single<TransactionResult> o) {
        return handleErrors(o, this::mapForbiddenBillError);
    }

    private SingleSource handleBillsError(Single<CompanyBillsResponse> o) {
        // No verifier, so statuses follow the default table: 401 gives -1, 403 gives -6, 503 gives
        // -3, and any other gives -2.
        return handleErrors(o, null);
    }

    private SingleSource handleCompaniesError(Single<CompaniesResult> o) {
        return handleErrors(o, null);
    }

    private SingleSource handleBillFeeError(Single<BillFee> o) {
        return handleErrors(o, null);
    }
}
