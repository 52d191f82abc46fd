/*
 * Configures the inherited two-icon launcher for giros. Once super.onCreateView returns the view,
 * it sets and shows the banner and assigns both icons and labels. The first icon opens the
 * send-money list and the second opens requesting money, both through HomeActivity.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetec.tigomoney.R;

/**
 * Launcher fragment offering the send and request options of giros.
 */

public class GiroLauncherFrag extends GenericLauncherFrag {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mBannerText.setText(R.string.giro_banner);
        showBanner();
        mIconOne.setImageResource(R.drawable.ic_giro_send);
        mIconOneText.setText(R.string.giro_send);
        mIconTwo.setImageResource(R.drawable.ic_giro_request);
        mIconTwoText.setText(R.string.giro_request);
        return view;
    }

    @Override
    public void onIconOneClick() {
        ((HomeActivity) getActivity()).openSendMoneyList();
    }

    @Override
    public void onIconTwoClick() {
        ((HomeActivity) getActivity()).openRequestMoney();
    }

    @Override
    public void onStart() {
        // Set in onStart so the title is applied again whenever the fragment becomes visible.
        super.onStart();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.giros));
    }
}
