/*
 * Collects an amount for the key picked on HomeActivity and works out the fee from a fee table
 * fetched each time the screen resumes. The result is a PaymentOrder handed to
 * HomeActivity.openPreview. The payment type comes from the arguments set by create, and pickedKey
 * is read again when the user continues. Amounts move in cents and are converted to an amount and
 * back only around calculateFee.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.Keys;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.model.FeeRepository;
import com.dorvetec.tigomoney.model.PaymentOrder;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.DialogUtils;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Amount entry for the contact picked on ContactPickerFragment; continues to PreviewFrag.
 */
public class AmountFrag extends BaseFragment {

    /**
     * Read from the arguments in onCreateView, so it is set before any click can reach onContinue.
     */
    private PaymentOrder.PaymentType type;
    /**
     * Fee table from the last fee request. A failed request sets it to null, and an unsuccessful
     * response keeps the previous table.
     */
    private List<FeeItem> fees;
    private EditText amountField;
    private View continueButton;

    public static AmountFrag create(PaymentOrder.PaymentType type) {
        AmountFrag fragment = new AmountFrag();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must come from create; requireArguments throws when a fragment was built
        // without arguments.
        type = (PaymentOrder.PaymentType) requireArguments().getSerializable("type");
        View view = inflater.inflate(R.layout.home_amount_frag, container, false);
        Keys.Key key = ((HomeActivity) requireActivity()).pickedKey;
        ((TextView) view.findViewById(R.id.amount_recipient)).setText(key == null ? "" : key.getDisplayName());
        amountField = view.findViewById(R.id.amount_field);
        continueButton = view.findViewById(R.id.amount_continue);
        continueButton.setOnClickListener(v -> onContinue());
        // the fee of the order is worked out here: continuing waits for the fee table
        continueButton.setEnabled(fees != null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getFees(false) is requested on every resume, and the subscription goes into disposables,
        // which BaseFragment clears on stop.
        disposables.add(FeeRepository.getFees(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> continueButton.setEnabled(true))
                .subscribe(response -> fees = response.isSuccessful() ? response.data : fees,
                        error -> fees = null));
    }

    private void onContinue() {
        Keys.Key key = ((HomeActivity) requireActivity()).pickedKey;
        long cents = typedCents(amountField.getText());
        // A missing key, or an amount of 0 or less (including any text typedCents reads as 0),
        // stops here with the invalid-amount dialog.
        if (key == null || cents <= 0) {
            DialogUtils.showDialog(getContext(), R.string.error_dialog_title, R.string.amount_invalid);
            return;
        }
        // With no fee table the fee is 0: an amount that reads as 5000 cents gives an order of
        // 5000 cents with a fee of 0. With a table, the cents go to calculateFee as an amount and
        // the fee it returns comes back in cents.
        long fee = fees == null ? 0 : CurrencyFormatter.amountToCents(
                PaymentOrder.calculateFee(fees, type, CurrencyFormatter.centsToAmount(cents)));
        ((HomeActivity) requireActivity()).openPreview(PaymentOrder.create(cents, key.toContact(), type, null, fee));
    }
}
