/*
 * Shows the recipient and the server's top-up amounts, then walks a tap through fee, confirmation,
 * security code and receipt. Tapping an amount stores it and asks TopUpViewModel for the fee. The
 * fee observer shows a confirm dialog whose Buy button calls submit. The navigation event opens
 * SecurityCodeDialog on the child fragment manager, so that dialog reports back to this fragment.
 * The confirmed code goes to sendTransaction, and the submit result shows TopUpReceipt or an
 * error. amount and fee hold the latest pick and its fee across these steps.
 */
package com.dorvetec.tigomoney.ui.home;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.api.Recipient;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.JuvoPhone;
import com.dorvetec.tigomoney.helpers.Keys;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.login.TopUpRepository;
import com.dorvetec.tigomoney.model.DonationItem;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.model.PaymentOrder;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.main.ContactPickerFragment;
import com.dorvetec.tigomoney.viewmodel.TopUpViewModel;
import com.dorvetec.tigomoney.viewmodel.ViewModelFactory;
import com.dorvetec.tigomoney.viewmodel.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Airtime top-up for the user's own number, or for the contact given to create: the amounts come
 * from the server, then the fee, the confirmation, the security code and TopUpReceipt.
 */
public class TopUpFrag extends BaseFragment implements SecurityCodeDialog.SecurityCodeListener {

    private final TopUpRepository repository = RepositoryFactory.getTopUpRepository();
    /**
     * Parallel to the adapter's strings: index i here is row i in the list.
     */
    private final List<DonationItem> amounts = new ArrayList<>();
    private TopUpViewModel viewModel;
    private ArrayAdapter<String> adapter;
    private String msisdn;
    private String name;
    /**
     * Both are in cents. The last tapped row sets amount and the last fee answer sets fee, and the
     * receipt uses both.
     */
    private long amount;
    private long fee;

    /**
     * A null key tops up the user's own number.
     */
    public static TopUpFrag create(Keys.Key key) {
        TopUpFrag fragment = new TopUpFrag();
        Bundle args = new Bundle();
        if (key != null) {
            // The number is stored in international form; a write-in key stores no name.
            args.putString("msisdn", JuvoPhone.toInternationalNumber(key.getNumber()));
            args.putString("name", key.isWriteInKey() ? null : key.getDisplayName());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no msisdn argument, as for a null key, the user's own number is used.
        msisdn = requireArguments().getString("msisdn", UserSession.getMsisdn());
        name = requireArguments().getString("name");
        viewModel = new ViewModelProvider(this, new ViewModelFactory()).get(TopUpViewModel.class);
        viewModel.getFees().observe(this, this::onFee);
        viewModel.getNavigation().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) {
                // Shown on the child fragment manager so that the dialog's parent is this fragment
                // and its code arrives in onSecurityCodeConfirmed. The dialog is not cancelable
                // and not a retry.
                SecurityCodeDialog.newInstance(false, false, "Topup").show(getChildFragmentManager(), SecurityCodeDialog.dialogTag());
            }
        });
        viewModel.getSubmitResult().observe(this, this::onResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_topup_frag, container, false);
        ((TextView) view.findViewById(R.id.topup_recipient)).setText(new Recipient(msisdn, name).identityDisplayString());
        View other = view.findViewById(R.id.topup_other);
        // Picking another contact is offered only while topping up the user's own number, and the
        // host activity must be HomeActivity.
        other.setVisibility(msisdn.equals(UserSession.getMsisdn()) ? View.VISIBLE : View.GONE);
        other.setOnClickListener(v -> ((HomeActivity) requireActivity()).showFlowFragment(ContactPickerFragment.newTopupOthers()));
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.topup_amounts);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // position indexes amounts because showAmounts filled amounts and the adapter in the
            // same order.
            amount = amounts.get(position).getAmount();
            viewModel.setRequest(msisdn, amount);
            viewModel.fetchFees();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. showAmounts clears first, so repeated loads do not duplicate rows.
        disposables.add(repository.getCachedAvailableTopUps().subscribe(this::showAmounts, this::showError));
    }

    private void showAmounts(List<DonationItem> items) {
        amounts.clear();
        amounts.addAll(items);
        adapter.clear();
        for (DonationItem item : items) {
            adapter.add(CurrencyFormatter.formatCents(item.getAmount()));
        }
    }

    private void onFee(Resource<FeeItem> resource) {
        if (!resource.isSuccess()) {
            showError(resource.getError());
            return;
        }
        // The fee is computed in currency units: the cent amount is converted, priced with the
        // single fee item for MINICARGAS_MI, and the result converted back to cents.
        fee = CurrencyFormatter.amountToCents(PaymentOrder.calculateFee(Collections.singletonList(resource.getData()),
                PaymentOrder.PaymentType.MINICARGAS_MI, CurrencyFormatter.centsToAmount(amount)));
        // Buy submits through the view model. Cancel only closes the dialog and leaves amount set
        // until another row is tapped.
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.topup_confirm_fmt, CurrencyFormatter.formatCents(amount),
                        CurrencyFormatter.formatCents(fee)))
                .setPositiveButton(R.string.topup_buy, (dialog, which) -> viewModel.submit())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onSecurityCodeConfirmed(String code) {
        // Overrides the listener's default, which would pass the code to continueCheckout.
        viewModel.sendTransaction(code);
    }

    private void onResult(Resource<TransactionResult> resource) {
        if (resource.isSuccess()) {
            // The receipt uses the stored recipient, fee and amount; only the transaction id comes
            // from the response.
            new TopUpReceipt(requireActivity(), new Recipient(msisdn, name), resource.getData().transactionId(),
                    fee, amount, viewModel.isSelfTopUp()).show();
        } else {
            showError(resource.getError());
        }
    }
}
