/*
 * Lists the transaction history from TransactionHistoryViewModel. The view model is created and
 * started in onCreate and scoped to the fragment. The list and error observers are attached in
 * onCreateView and tied to the view lifecycle, so a rebuilt view gets fresh observers and a fresh
 * adapter.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.model.LedgerEntry;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.viewmodel.TransactionHistoryViewModel;
import com.dorvetec.tigomoney.viewmodel.ViewModelFactory;

/**
 * Transaction history of the period the server is asked for.
 */
public class LedgerFrag extends BaseFragment {

    private TransactionHistoryViewModel viewModel;

    /**
     * Unless cacheOnly, the history is fetched from the server (the view model's start(false)).
     */
    public static LedgerFrag create(boolean cacheOnly) {
        LedgerFrag fragment = new LedgerFrag();
        Bundle args = new Bundle();
        args.putBoolean("cacheOnly", cacheOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so a recreated fragment gets the same instance back and start
        // runs on it again.
        viewModel = new ViewModelProvider(this, new ViewModelFactory()).get(TransactionHistoryViewModel.class);
        viewModel.start(requireArguments().getBoolean("cacheOnly"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_ledger_frag, container, false);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.ledger_list)).setAdapter(adapter);
        // Each update replaces all rows; a row shows the date, the description and the formatted
        // amount, separated by two spaces.
        viewModel.getHistoryData().observe(getViewLifecycleOwner(), data -> {
            adapter.clear();
            for (LedgerEntry entry : data.transactions) {
                adapter.add(entry.createdAt() + "  " + entry.description() + "  " + CurrencyFormatter.formatCents(entry.amount()));
            }
        });
        viewModel.getError().observe(getViewLifecycleOwner(), event -> {
            // An error is shown only when getContentIfNotHandled returns content; peekContent then
            // reads that same content.
            if (event.getContentIfNotHandled() != null) {
                showError(event.peekContent());
            }
        });
        return view;
    }
}
