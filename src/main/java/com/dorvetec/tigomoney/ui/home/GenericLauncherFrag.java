/*
 * Base for launcher screens. It inflates a shared layout with a banner and two tappable icons,
 * binds their views into fields, and forwards icon taps to the abstract handlers. The view fields
 * are set only in onCreateView, so subclasses can use them only after that call.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.ui.BaseFragment;

/**
 * Launcher with a banner (hidden until showBanner) and two icons; subclasses fill them after
 * super.onCreateView and handle the icon taps.
 */
public abstract class GenericLauncherFrag extends BaseFragment {

    protected TextView mBannerText;
    protected ImageView mIconOne;
    protected TextView mIconOneText;
    protected ImageView mIconTwo;
    protected TextView mIconTwoText;
    /**
     * Private, so subclasses reveal the banner only through showBanner.
     */
    private View mBanner;

    public abstract void onIconOneClick();

    public abstract void onIconTwoClick();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_generic_launcher_frag, container, false);
        mBanner = view.findViewById(R.id.generic_launcher_banner);
        mBannerText = view.findViewById(R.id.generic_launcher_banner_text);
        mIconOne = view.findViewById(R.id.generic_launcher_icon_one);
        mIconOneText = view.findViewById(R.id.generic_launcher_icon_one_text);
        mIconTwo = view.findViewById(R.id.generic_launcher_icon_two);
        mIconTwoText = view.findViewById(R.id.generic_launcher_icon_two_text);
        // The listeners are set here, so subclasses only implement the two handlers.
        mIconOne.setOnClickListener(v -> onIconOneClick());
        mIconTwo.setOnClickListener(v -> onIconTwoClick());
        return view;
    }

    protected void showBanner() {
        mBanner.setVisibility(View.VISIBLE);
    }
}
