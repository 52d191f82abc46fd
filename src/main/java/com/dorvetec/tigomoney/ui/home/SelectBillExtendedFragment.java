/*
 * Builds a ListView of bill rows from the bills stored in the arguments and reports taps to the
 * parent fragment. The adapter wraps the fragment's own items list, so headers the parent inserts
 * through the adapter land in that same list. Item positions therefore stay in step with the
 * ListView. Both parent hooks are optional: without them no headers appear and taps do nothing.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.model.Bill;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.model.ReferenceType;
import com.dorvetec.tigomoney.ui.lvi.ContactListAdapter;
import com.dorvetec.tigomoney.ui.lvi.ContactListItem;
import com.dorvetec.tigomoney.ui.lvi.LviBill;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists bills to pick one. Hosted as a child fragment: the parent may add list headers
 * ({@link HeaderProvider}) and receives the pick ({@link OnBillSelectedListener}).
 */
public class SelectBillExtendedFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnBillSelectedListener {
        void onBillSelected(Bill bill);
    }

    public interface HeaderProvider {
        void addHeaders(ContactListAdapter adapter);
    }

    /**
     * Shared with the adapter. It holds header rows as well as bill rows, in display order.
     */
    private final List<ContactListItem> items = new ArrayList<>();

    /**
     * Only the bills are listed; the company and reference type stay with the parent.
     */
    public static Fragment create(Company company, List<Bill> bills, ReferenceType referenceType) {
        Bundle args = new Bundle();
        // Copied into an ArrayList because the Bundle stores only that list type; each Bill must
        // be Parcelable for this.
        args.putParcelableArrayList("bills", new ArrayList<>(bills));
        SelectBillExtendedFragment fragment = new SelectBillExtendedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bill_pay_select_bill_extended_fragment, container, false);
        // The fragment and this list outlive a destroyed view, so the list is emptied before the
        // rows are added again.
        items.clear();
        List<Bill> bills = requireArguments().getParcelableArrayList("bills");
        for (Bill bill : bills) {
            items.add(new LviBill(bill));
        }
        ContactListAdapter adapter = new ContactListAdapter(requireContext(), items);
        // The parent adds headers after the bill rows are in place, so it decides through the
        // adapter where they go.
        if (getParentFragment() instanceof HeaderProvider) {
            ((HeaderProvider) getParentFragment()).addHeaders(adapter);
        }
        ListView list = view.findViewById(R.id.bill_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactListItem item = items.get(position);
        // Header and description rows are skipped, and nothing happens when the parent does not
        // listen.
        if (item instanceof LviBill && getParentFragment() instanceof OnBillSelectedListener) {
            ((OnBillSelectedListener) getParentFragment()).onBillSelected(((LviBill) item).getBill());
        }
    }
}
