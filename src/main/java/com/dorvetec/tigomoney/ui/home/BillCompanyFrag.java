/*
 * Lists bill companies from the repository and remembers the one the user taps. Search then asks
 * for that company's bills under the typed reference and routes to a selection or preview screen
 * through HomeActivity.showFlowFragment. The companies list and the adapter are filled in the same
 * order, so a tapped row's position indexes the companies list directly.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.login.BillPayRepository;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.model.CompaniesResult;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bill payment: the user picks the company and types the reference; the bills found open
 * BillForceSelectFrag (several) or BillPayBillPreviewFrag (one).
 */
public class BillCompanyFrag extends BaseFragment {

    private final BillPayRepository repository = RepositoryFactory.getBillPayRepository();
    /**
     * Same order as the adapter rows: featured companies first, then the others.
     */
    private final List<Company> companies = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Null until a row is tapped; search does nothing while it is null.
     */
    private Company company;
    private TextView companyName;
    private EditText reference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_bill_company_frag, container, false);
        companyName = view.findViewById(R.id.bill_company_name);
        reference = view.findViewById(R.id.bill_reference);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.bill_companies);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            company = companies.get(position);
            companyName.setText(company.companyName());
        });
        view.findViewById(R.id.bill_search).setOnClickListener(v -> search());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the company list on every resume; showCompanies replaces the previous contents
        // instead of appending to them.
        disposables.add(repository.getCompanies().subscribe(this::showCompanies, this::showError));
    }

    private void showCompanies(CompaniesResult result) {
        // Both the list and the adapter are cleared before refilling, so positions stay aligned
        // with rows.
        companies.clear();
        companies.addAll(result.featured().companies());
        companies.addAll(result.others().companies());
        adapter.clear();
        for (Company item : companies) {
            adapter.add(item.companyName());
        }
    }

    private void search() {
        if (company == null) {
            return;
        }
        // The reference is sent exactly as typed, including an empty string.
        disposables.add(repository.getFeaturedCompanyBills(company, reference.getText().toString())
                .subscribe(this::onBills, this::showError));
    }

    private void onBills(BillPayRepository.FeaturedBills found) {
        // The cast requires the host to be HomeActivity.
        HomeActivity host = (HomeActivity) requireActivity();
        // Two or more bills open the forced selection screen; otherwise the first bill goes
        // straight to the preview.
        if (found.bills.size() > 1) {
            host.showFlowFragment(BillForceSelectFrag.create(found.bills, company, found.referenceType));
        } else {
            host.showFlowFragment(BillPayBillPreviewFrag.create(found.bills, company, found.referenceType, found.bills.get(0)));
        }
    }
}
