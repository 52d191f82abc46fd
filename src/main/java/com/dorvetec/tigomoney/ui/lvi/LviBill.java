/*
 * Renders a Bill as a two-line row for SelectBillExtendedFragment, which reads it back through
 * getBill.
 */
package com.dorvetec.tigomoney.ui.lvi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.model.Bill;

/**
 * A bill: its reference and amount.
 */
public class LviBill extends ContactListItem {
    private final Bill bill;

    public LviBill(Bill bill) {
        this.bill = bill;
    }

    public Bill getBill() {
        return bill;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // CurrencyFormatter formats the amount from cents.
        return twoLines(inflater, parent, bill.referenceNumber(), CurrencyFormatter.formatCents(bill.amount()));
    }
}
