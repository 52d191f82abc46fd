/*
 * Reads the birth date and national id and checks that both are non-blank after trimming. It then
 * passes the navigation arguments, with those two values added, to the next step the bridge names
 * for the registration flow. newArgs builds the arguments this step expects, and onContinue does
 * the check and the navigation.
 */
package com.dorvetec.tigomoney.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.ui.DialogUtils;

/**
 * Registration step that asks for the birth date and national id. Both are added to the
 * arguments (msisdn and status) that go on to the terms and PIN steps.
 */
public class RegAcctKycFrag extends BaseMainFragment {

    private EditText dobField;
    private EditText nationalIdField;

    public RegAcctKycFrag() {
        setName("Registration-Kyc");
    }

    /**
     * This step's arguments carry only status and msisdn; onContinue adds the birth date and
     * national id to a copy of them.
     */
    static Bundle newArgs(MainActivity.Status status, String msisdn) {
        return new RegistrationArgs.Builder().withStatus(status).withMsisdn(msisdn).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_regacct_kyc_frag, container, false);
        dobField = view.findViewById(R.id.kyc_dob);
        nationalIdField = view.findViewById(R.id.kyc_national_id);
        view.findViewById(R.id.continue_button).setOnClickListener(v -> onContinue());
        return view;
    }

    void onContinue() {
        // Because of the trimming, a field holding only spaces counts as empty, shows the
        // missing-data dialog and navigates nowhere.
        String dob = dobField.getText().toString().trim();
        String nationalId = nationalIdField.getText().toString().trim();
        if (TextUtils.isEmpty(dob) || TextUtils.isEmpty(nationalId)) {
            DialogUtils.showDialog(getContext(), R.string.error_dialog_title, R.string.kyc_missing_data);
            return;
        }
        // The Bundle is built on a copy of this fragment's arguments, so its own Bundle keeps only
        // status and msisdn while the next step gets all four values.
        Bundle args = new RegistrationArgs.Builder(new Bundle(getArguments()))
                .setDob(dob)
                .setNationalId(nationalId)
                .build();
        getMainActivity().showStep(getBridge().getNextStep(R.id.registration_flow), args);
    }
}
