/*
 * Renders a DonationItem's amount as a one-line row.
 */
package com.dorvetec.tigomoney.ui.lvi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.model.DonationItem;

/**
 * A donation amount.
 */
public class LviDonate extends ContactListItem {
    private final DonationItem donation;

    public LviDonate(DonationItem donation) {
        this.donation = donation;
    }

    /**
     * Amount in cents.
     */
    public long getAmount() {
        return donation.getAmount();
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // getAmount is in cents, so it goes through CurrencyFormatter.formatCents.
        return oneLine(inflater, parent, CurrencyFormatter.formatCents(getAmount()));
    }
}
