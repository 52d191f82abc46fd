/*
 * Declares the top-up data calls as Singles: the fee for an amount in a currency, the list of
 * offered top-ups, and sending a top-up with a number, network code and PIN.
 */
package com.dorvetec.tigomoney.data.model;

import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.model.TransactionResult;

import java.util.List;

import io.reactivex.Single;

public interface TopUpDao {

    Single<FeeItem> getFees(long amount, String currency);

    Single<List<DonationItem>> getAvailableTopUps();

    Single<TransactionResult> sendTopUp(long amount, String phoneNumber, String networkCode, String pin);
}
