/*
 * Shows one pending transaction from the arguments, with its agent and amount. Approving opens
 * SecurityCodeDialog, and once onSecurityCodeConfirmed gets the code the approval is sent.
 * Declining sends the rejection at once. Either success pops the back-stack entry that
 * HomeActivity.showPending added, revealing the screen still underneath; a failure only shows an
 * error.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.domain.service.PendingTransactionService;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.model.Transaction;
import com.dorvetec.tigomoney.ui.BaseFragment;

/**
 * A pending authorization found by the refresh: approve it with the security code, or decline it.
 */
public class PendingFrag extends BaseFragment implements SecurityCodeDialog.SecurityCodeListener {

    private final PendingTransactionService repository = RepositoryFactory.getPendingTransactionRepository();
    private Transaction transaction;

    public static PendingFrag create(Transaction transaction) {
        PendingFrag fragment = new PendingFrag();
        Bundle args = new Bundle();
        args.putParcelable("transaction", transaction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read in onCreateView, so the transaction is set before either button can be tapped.
        transaction = requireArguments().getParcelable("transaction");
        View view = inflater.inflate(R.layout.home_pending_frag, container, false);
        ((TextView) view.findViewById(R.id.pending_detail)).setText(getString(R.string.pending_detail_fmt,
                transaction.agent().name(), CurrencyFormatter.formatCents(transaction.amount())));
        view.findViewById(R.id.pending_approve).setOnClickListener(v -> SecurityCodeDialog.newInstance(false, false, "Authorizations")
                .show(getChildFragmentManager(), SecurityCodeDialog.dialogTag()));
        // Declining needs no security code; a tap goes straight to rejectTransaction.
        view.findViewById(R.id.pending_reject).setOnClickListener(v -> disposables.add(repository.rejectTransaction(transaction)
                .subscribe(this::close, this::showError)));
        return view;
    }

    @Override
    public void onSecurityCodeConfirmed(String code) {
        disposables.add(repository.approveTransaction(transaction, code)
                .subscribe(result -> close(), this::showError));
    }

    /**
     * Pops one entry; the host must be HomeActivity.
     */
    private void close() {
        ((HomeActivity) requireActivity()).popBackStack();
    }
}
