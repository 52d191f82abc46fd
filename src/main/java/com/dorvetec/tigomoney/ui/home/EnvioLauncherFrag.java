/*
 * Configures the inherited two-icon launcher for envio. Once super.onCreateView returns the view,
 * it sets and shows the banner and assigns both icons and labels. The first icon opens sending
 * money and the second opens an envio request, both through HomeActivity.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetec.tigomoney.R;

/**
 * Launcher fragment offering the send and request options of envio.
 */

public class EnvioLauncherFrag extends GenericLauncherFrag {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mBannerText.setText(R.string.envio_banner);
        showBanner();
        mIconOne.setImageResource(R.drawable.ic_envio);
        mIconOneText.setText(R.string.envio_send);
        mIconTwo.setImageResource(R.drawable.ic_envio_request);
        mIconTwoText.setText(R.string.envio_request);
        return view;
    }

    @Override
    public void onIconOneClick() {
        ((HomeActivity) getActivity()).openSendMoney();
    }

    @Override
    public void onIconTwoClick() {
        ((HomeActivity) getActivity()).openEnvioRequest();
    }


    @Override
    public void onStart() {
        // Set in onStart so the title is applied again whenever the fragment becomes visible.
        super.onStart();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.envio));
    }
}
