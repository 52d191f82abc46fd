/*
 * Lists donation amounts and turns a tapped amount into a payment order. Each resume loads the fee
 * table, plus the donation list when Config enables donations. The donation rows fill a list
 * shared with the adapter. A click combines the row's cents with a fee computed from the cached
 * fees and opens the preview. If no fees have arrived, the click shows an error and refetches them
 * instead. onRetryAction reruns a load by the same action names given to canRun.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.model.FeeRepository;
import com.dorvetec.tigomoney.model.PaymentOrder;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.DialogUtils;
import com.dorvetec.tigomoney.ui.lvi.ContactListAdapter;
import com.dorvetec.tigomoney.ui.lvi.ContactListItem;
import com.dorvetec.tigomoney.ui.lvi.LviDonate;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.ErrorHandler;
import com.dorvetec.tigomoney.analytics.Analytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

/**
 * Fragment that shows list of donation amounts (Teletton)
 */

public class DonateListFrag extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * The adapter is built around this exact list, so showDonations clears and refills it in
     * place. Assigning a new list object would leave the adapter showing the old rows.
     */
    private ArrayList<ContactListItem> donations = new ArrayList<>();
    private ContactListAdapter adapter;

    /**
     * Stays null until a successful fee response, and a failed response keeps the previous value.
     * volatile makes a value written on another thread visible to the click handler.
     */
    private volatile List<FeeItem> fees = null;

    private void loadData() {
        // The action keys passed to canRun match the cases in onRetryAction, so renaming one means
        // renaming the other.
        if (!canRun("fetchData")) return;
        if (Config.isDonationEnabled()) {
            disposables.add(FeeRepository.getDonations(false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onDonationsLoaded(response), error -> onDonationsError(error)));
        }
        disposables.add(FeeRepository.getFees(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onFeesLoaded(response), error -> onFeesError(error)));

    }

    private void onDonationsLoaded(ApiResponse<List<DonationItem>> response) throws Exception {
        List<DonationItem> donations = response.data;
        Timber.d("MFS onNext() donations: %s", donations.size());
        showDonations(donations);
    }

    private void onDonationsError(Throwable error) throws Exception {
        ErrorHandler.with(getActivity())
                .handle(error, retryListener);
    }

    private void onFeesLoaded(ApiResponse<List<FeeItem>> response) throws Exception {
        // On an unsuccessful response the error is tracked and shown while fees keeps its old
        // value, so a later click can still take the null branch.
        if (response.isSuccessful()) {
            this.fees = response.data;
        } else {
            Analytics.trackError(getContext(), "Fetch Fees failed", response.error.toString());
            DialogUtils.showMessage(getContext(), getString(R.string.error_dialog_title),
                    response.error.error().message());
        }
    }

    private void onFeesError(Throwable error) throws Exception {
        DialogUtils.showError(getContext(), error, R.string.error_please_try_again);
    }

    private void refreshFees() {
        if (!canRun("refreshFees")) return;
        disposables.add(FeeRepository.getFees(false).subscribe(response -> onFeesLoaded(response), error -> onFeesError(error)));
    }

    private void showDonations(List<DonationItem> donations) {
        this.donations.clear();
        for (DonationItem donation : donations) {
            this.donations.add(new LviDonate(donation));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_donatelist_frag, container, false);
        listView = view.findViewById(R.id.home_telephone_listview);
        adapter = new ContactListAdapter(getContext(), donations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because showDonations only ever adds LviDonate rows.
        LviDonate item = (LviDonate) donations.get(position);
        long donationCents = item.getAmount();
        Timber.d("Clicked on %s", donationCents);
        // Without a fee table no fee can be computed, so the click is refused and a new fee
        // request starts for the next try.
        if (fees == null) {
            DialogUtils.showMessageRes(getContext(), R.string.error_dialog_title, R.string.error_please_try_again);
            refreshFees();
            return;
        }

        // Example: a row of 5000 cents is converted to an amount, and the TELETON fee for that
        // amount comes from the cached fees. That fee is converted back to cents and goes into the
        // order beside the original 5000.
        BigDecimal donationAmount = CurrencyFormatter.centsToAmount(donationCents);
        PaymentOrder paymentOrder = PaymentOrder.create(donationCents, null, PaymentOrder.PaymentType.TELETON, null, CurrencyFormatter.amountToCents(PaymentOrder.calculateFee(fees, PaymentOrder.PaymentType.TELETON, donationAmount)));
        ((HomeActivity) getActivity()).openPreview(paymentOrder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so both lists are fetched again each time the screen returns.
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.telethon));
    }
    @Override
    public void onRetryAction(String action) {
        if (action == null) {
            return;
        }
        switch (action) {

            case "refreshFees":
                refreshFees();
                break;

            case "fetchData":
                loadData();
                break;
        }
    }
}
