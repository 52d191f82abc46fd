/*
 * Shows the number from the arguments in national format beside a terms checkbox, and the continue
 * button is enabled exactly when the box is checked. ButterKnife binds the views in onCreateView
 * and releases them in onDestroyView. The handlers go back, show the terms dialog, or move on to
 * the next registration step with the same arguments.
 */
package com.dorvetec.tigomoney.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.helpers.JuvoPhone;
import com.dorvetec.tigomoney.ui.DialogUtils;

/**
 * Registration step where the user accepts the terms for the number being registered; continue is
 * enabled once the box is checked. The arguments are passed on unchanged to the PIN step.
 */
public class RegAcctTermsFrag extends BaseMainFragment {

    TextView mTermsName;
    TextView mTermsWrongPersonLink;
    CheckBox mTermsCheckBox;
    Button mContinueButton;

    private Unbinder unbinder;

    public RegAcctTermsFrag() {
        setName("Registration-Terms");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_regacct_terms_frag, container, false);
        unbinder = ButterKnife.bind(this, view);
        mTermsName.setText(JuvoPhone.toNationalFormat(MainArgs.getMsisdn(getArguments())));
        // Sets the button from the box as the view is built; after that, onChecked keeps the two
        // in step.
        mContinueButton.setEnabled(mTermsCheckBox.isChecked());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views once the view is gone, so the fields must not be used again
        // until the next onCreateView binds them.
        unbinder.unbind();
    }

    /**
     * Not this user's number: back to the previous step.
     */
    void onWrongPersonLinkClick() {
        getMainActivity().goBack();
    }

    void onChecked(boolean checked) {
        mContinueButton.setEnabled(checked);
    }

    void onContinue(Button button) {
        // Passes this fragment's own arguments Bundle on to the next step as it is, not a copy of
        // it.
        getMainActivity().showStep(getBridge().getNextStep(R.id.registration_flow), getArguments());
    }

    void onTermsTextLinkClick() {
        DialogUtils.showDialog(getContext(), R.string.terms_title, R.string.terms_body);
    }
}
