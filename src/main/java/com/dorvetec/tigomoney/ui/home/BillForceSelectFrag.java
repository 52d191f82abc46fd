/*
 * Shows a bill-selection step: create packs the bills, company and reference type into arguments,
 * onCreate reads them back, and onViewCreated places a SelectBillExtendedFragment child in the
 * layout. The child reports back through the two interfaces this class implements. addHeaders puts
 * heading rows above its list, and onBillSelected pops the back stack and moves on to the payment
 * preview with the chosen bill. Instances must come from create, because onCreate rejects missing
 * arguments.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.model.Bill;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.model.ReferenceType;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.lvi.ContactListAdapter;
import com.dorvetec.tigomoney.ui.lvi.LviDescription;
import com.dorvetec.tigomoney.ui.lvi.LviListSubhead;
import com.dorvetec.tigomoney.helpers.Config;

import java.util.ArrayList;
import java.util.List;

public class BillForceSelectFrag extends BaseFragment implements SelectBillExtendedFragment.OnBillSelectedListener, SelectBillExtendedFragment.HeaderProvider {

    private List<Bill> bills;
    private Company company;
    private ReferenceType referenceType;

    /**
     * The bills are copied into an ArrayList because putParcelableArrayList only accepts that
     * type. The three keys written here are exactly the ones onCreate insists on.
     */
    public static BillForceSelectFrag create(List<Bill> bills, Company company, ReferenceType referenceType) {
        BillForceSelectFrag billForceSelectFrag = new BillForceSelectFrag();
        Bundle arguments = new Bundle();
        arguments.putParcelable("company", company);
        arguments.putParcelableArrayList("bills", new ArrayList<>(bills));
        arguments.putParcelable("reference_type",referenceType);
        billForceSelectFrag.setArguments(arguments);
        return billForceSelectFrag;
    }

    @Override
    public void onBillSelected(Bill selectedBill) {
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        if (activity == null || fragmentManager == null) {
            return;
        }

        // Pops the top entry of the back stack that holds this fragment, then hands the full bill
        // list plus the chosen bill to the preview.
        fragmentManager.popBackStack();

        // Proceed onward to preview
        ((HomeActivity) activity).showFlowFragment(BillPayBillPreviewFrag.create(bills, company, referenceType, selectedBill));
    }

    @Override
    public void addHeaders(ContactListAdapter adapter) {
        // Position 0 puts the subhead above every bill row, and the optional description goes at
        // 1, directly beneath it. company is set in onCreate, so this must run after it.
        adapter.insert(new LviListSubhead(getString(R.string.force_bill_select_bill_subhead)), 0);
        if (Config.Bills.isSingleSelect(company.companyCode())) {
            adapter.insert(new LviDescription(getString(R.string.force_bill_select_single_select_description)), 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fails fast when any key written by create is absent, instead of leaving null fields for
        // addHeaders and onBillSelected.
        if (args == null || !args.containsKey("company") || !args.containsKey("bills") || !args.containsKey("reference_type")) {
            throw new RuntimeException("Use create method to create fragment instance");
        }
        bills = args.getParcelableArrayList("bills");
        company = args.getParcelable("company");
        referenceType = args.getParcelable("reference_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bill_pay_select_bill_force_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On a restore the child fragment manager brings back the child it already holds, so
        // adding another here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dialog_root, SelectBillExtendedFragment.create(company, bills, null));
        fragmentTransaction.commit();
    }
}
