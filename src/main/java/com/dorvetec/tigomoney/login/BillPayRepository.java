/*
 * The contract for bill payment. It covers company lookup (featured, recent and other companies,
 * each filtered by a search term, plus the full list), bills for an account, the fee for a bill
 * amount, and the payment itself. It also defines lookup constants and a token refresh.
 */
package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.model.Bill;
import com.dorvetec.tigomoney.model.BillFee;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.model.CompaniesResult;
import com.dorvetec.tigomoney.model.ReferenceType;
import com.dorvetec.tigomoney.model.TransactionResult;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface BillPayRepository {

    String ALL = "";
    int NOT_FOUND = 0;
    int INVALID_SECURITY_CODE = 1;
    String LOCAL_DEFINED_BILL = "LOCAL_DEFINED_BILL";

    Observable<ApiResponse<AuthToken>> refreshToken();

    Single<BillFee> getBillFee(long billAmount, Bill bill, Company company);

    Observable<List<Company>> getFeaturedCompanies(String searchTerm);

    Observable<List<Company>> getRecentCompanies(String searchTerm);

    Observable<List<Company>> getOthersCompany(String searchTerm);

    Single<List<Bill>> getCompanyBills(String accountNumber, Company company, ReferenceType referenceType);

    Single<CompaniesResult> getCompanies();

    Single<FeaturedBills> getFeaturedCompanyBills(Company company, String query);

    /**
     * Pairs the bills found for a featured company with the reference type used to find them, so
     * callers get both from one Single.
     */
    class FeaturedBills {
        public final List<Bill> bills;
        public final ReferenceType referenceType;

        public FeaturedBills(List<Bill> bills, ReferenceType referenceType) {
            this.bills = bills;
            this.referenceType = referenceType;
        }
    }

    /**
     * The total and the fee are passed as separate whole-cent longs, next to the chosen company,
     * reference type and bill.
     */
    Single<TransactionResult> payBill(Company company, ReferenceType referenceType,
                                 Bill bill, String phoneNumber, long totalAmountInCents,
                                 long totalFeeInCents, String paymentCode);
}
