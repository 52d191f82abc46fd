/*
 * Shows one bill taken from the fragment arguments, fetches its fee, and only then enables paying.
 * Paying opens SecurityCodeDialog in the child fragment manager. onSecurityCodeConfirmed sends the
 * payment with the bill, the fetched fee, the session's number and the code. On success the back
 * stack is cleared and a confirmation dialog appears. The fee field is shared between showFee and
 * the payment call, and the disabled button keeps those two in order.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.login.BillPayRepository;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.model.Bill;
import com.dorvetec.tigomoney.model.BillFee;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.model.ReferenceType;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.DialogUtils;

import java.util.List;

/**
 * Preview of the chosen bill with its fee; paying asks for the security code.
 */
public class BillPayBillPreviewFrag extends BaseFragment implements SecurityCodeDialog.SecurityCodeListener {

    private final BillPayRepository repository = RepositoryFactory.getBillPayRepository();
    private Company company;
    private ReferenceType referenceType;
    private Bill bill;
    /**
     * Fee in cents from the last getBillFee result; the payment call reads it.
     */
    private long fee;
    private View payButton;
    private TextView feeText;
    private TextView totalText;

    /**
     * Packs the company, the reference type and the selected bill as parcelables under fixed keys
     * that onCreateView reads back.
     */
    public static Fragment create(List<Bill> bills, Company company, ReferenceType referenceType, Bill selected) {
        Fragment fragment = new BillPayBillPreviewFrag();
        Bundle args = new Bundle();
        args.putParcelable("company", company);
        args.putParcelable("reference_type", referenceType);
        args.putParcelable("bill", selected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, so company, reference type and bill are set before any callback
        // below uses them.
        Bundle args = requireArguments();
        company = args.getParcelable("company");
        referenceType = args.getParcelable("reference_type");
        bill = args.getParcelable("bill");

        View view = inflater.inflate(R.layout.home_bill_preview_frag, container, false);
        ((TextView) view.findViewById(R.id.bill_company)).setText(company.companyName());
        ((TextView) view.findViewById(R.id.bill_reference_number)).setText(bill.referenceNumber());
        ((TextView) view.findViewById(R.id.bill_amount)).setText(CurrencyFormatter.formatCents(bill.amount()));
        feeText = view.findViewById(R.id.bill_fee);
        totalText = view.findViewById(R.id.bill_total);
        payButton = view.findViewById(R.id.bill_pay);
        // Starts disabled and is enabled only in showFee, so the security code dialog cannot open
        // before a fee is known.
        payButton.setEnabled(false);
        payButton.setOnClickListener(v -> SecurityCodeDialog.newInstance(false, false, "BillPay")
                .show(getChildFragmentManager(), SecurityCodeDialog.dialogTag()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the fee is fetched again whenever the user returns to this
        // screen.
        disposables.add(repository.getBillFee(bill.amount(), bill, company)
                .subscribe(this::showFee, this::showError));
    }

    private void showFee(BillFee billFee) {
        fee = billFee.fee();
        feeText.setText(CurrencyFormatter.formatCents(fee));
        // The total is the bill amount plus the fee in cents: 10000 plus 250 is shown as the
        // formatted 10250.
        totalText.setText(CurrencyFormatter.formatCents(bill.amount() + fee));
        payButton.setEnabled(true);
    }

    @Override
    public void onSecurityCodeConfirmed(String code) {
        // Amount and fee are sent as separate values; the payer number comes from UserSession.
        disposables.add(repository.payBill(company, referenceType, bill, UserSession.getMsisdn(), bill.amount(), fee, code)
                .subscribe(result -> onPaid(), this::showError));
    }

    private void onPaid() {
        // Popping with a null name and the inclusive flag removes every back-stack entry, leaving
        // the screen that was added without one.
        requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        DialogUtils.showDialog(requireActivity(), 0, R.string.bill_paid);
    }
}
