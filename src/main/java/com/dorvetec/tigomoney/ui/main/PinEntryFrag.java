/*
 * PIN entry screen for login. It reuses PinFrag's layout, shows the logo and a title, hides the
 * subtitle, and adds a forgotten-PIN link that opens an information dialog.
 */
package com.dorvetec.tigomoney.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.ui.DialogUtils;

/**
 * PIN entry screen for logging in, with a link for a forgotten PIN.
 */
public class PinEntryFrag extends PinFrag {

    public PinEntryFrag() {
        // masked is set in the constructor so it is already true when PinFrag's onCreateView picks
        // the transformation method.
        setName("Startup-EnterPin");
        masked = true;
    }

    @OnClick(R.id.pin_link)
    void onAlternateLinkClick() {
        // The 0 title argument shows the forgotten-PIN text without a title.
        DialogUtils.showDialog(getActivity(), 0, R.string.pin_forgotten_dialog);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        /* build fields */
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The screen is tracked each time the view is created, after PinFrag has bound the views
        // used below.
        Analytics.trackScreen(getContext(), "Log In input Pin");
        mLogo.setVisibility(View.VISIBLE);

        mTitleText.setText(getString(R.string.pin_entry_title));
        mTitleText.setVisibility(View.VISIBLE);

        mSubtitleText.setVisibility(View.GONE);

        mAlternateLink.setText(R.string.pin_forgotten_link);
        mAlternateLink.setVisibility(View.VISIBLE);

        return root;
    }
}
