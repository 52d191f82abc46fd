/*
 * Bill-pay operations as Rx Singles, each emitting one result or an error: list companies, look up
 * a company's bills, price a bill's fee and pay it.
 */
package com.dorvetec.tigomoney.model;

import io.reactivex.Single;

public interface BillPayDao {

    Single<BillFee> getBillFee(long amount, Bill bill, Company company);

    Single<CompaniesResult> getCompanies();

    Single<CompanyBillsResponse> getCompanyBills(String accountId, Company company, ReferenceType reference);

    Single<TransactionResult> payBill(Company company, ReferenceType referenceType, Bill bill,
                                      String phoneNumber, long principalAmount, long feeAmount,
                                      String pin);
}
