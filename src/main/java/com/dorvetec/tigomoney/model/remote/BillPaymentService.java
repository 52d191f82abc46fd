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

import m.a.a0;
import m.a.p_2;
import m.a.y;

import retrofit2.HttpException;

public class BillPaymentService extends BaseRemoteService implements BillPayDao {

    /**
     * This is the literal text "null", which is sent when the reference name is empty. It is not a
     * null value.
     */
    private static final String NO_REFERENCE_NAME = "null";

    public BillPaymentService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public y<BillFee> getBillFee(long amount, Bill bill, Company company) {
        // The fee is looked up by the company's code and the bill's currency, not the company's.
        return serviceProvider.getAuthorisedService()
                .l(authorizedService -> authorizedService.getBillFee(amount,
                        company.companyCode(), bill.currency()))
                .d(this::handleBillFeeError);
    }

    @Override
    public y<CompaniesResult> getCompanies() {
        return serviceProvider.getAuthorisedService()
                .l(AuthorisedService::getBillPayCompanies)
                .d(this::handleCompaniesError);
    }

    @Override
    public y<CompanyBillsResponse> getCompanyBills(String accountId, Company company, ReferenceType reference) {
        return serviceProvider.getAuthorisedService()
                .l(authorizedService -> authorizedService.getBills(accountId,
                        company.companyCode(), company.companyShortName(),
                        StringUtils.isEmpty(reference.name()) ? NO_REFERENCE_NAME : reference.name(),
                        reference.id(), reference.code()))
                .d(this::handleBillsError);
    }

    @Override
    public y<TransactionResult> payBill(Company company, ReferenceType referenceType, Bill bill,
                                        String phoneNumber, long principalAmount, long feeAmount,
                                        String pin) {
        // Short name comes before code here, which is the reverse of the order in getBills.
        // Principal and fee are sent as separate amounts.
        return serviceProvider.getAuthorisedService()
                .l(authorizedService -> authorizedService.payBill(bill.referenceNumber(),
                        company.companyShortName(), company.companyCode(), principalAmount,
                        feeAmount, phoneNumber, referenceType.id(), referenceType.code(),
                        bill.billCompanyCode(), bill.accountNumber(), pin))
                .d(this::handlePayBillError);
    }

    /**
     * Only payBill uses this. A 403 becomes ApiError code 1 with the parsed body, and returning
     * null sends every other status to the default table.
     */
    private p_2 mapForbiddenBillError(HttpException exception) {
        if (exception.code() == 403) {
            return p_2.error(createError(1, exception));
        }
        return null;
    }

    private a0 handlePayBillError(y<TransactionResult> o) {
        return handleErrors(o, this::mapForbiddenBillError);
    }

    private a0 handleBillsError(y<CompanyBillsResponse> o) {
        return handleErrors(o, null);
    }

    private a0 handleCompaniesError(y<CompaniesResult> o) {
        return handleErrors(o, null);
    }

    private a0 handleBillFeeError(y<BillFee> o) {
        return handleErrors(o, null);
    }
}
