/*
 * Handles changing a temporary PIN. createArgs stores the msisdn and onCreate requires it.
 * requestPinChange sends it, with the current and new PIN, to the user repository. onChangeDone
 * tells the hosting ChangePinActivity once the inherited flow finishes the change.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.View;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.ui.ChangePinActivity;

import io.reactivex.Completable;

public class ChangePinTempFrag extends BaseChangePinFrag {

    private final UserRepository userRepository = RepositoryFactory.getUserRepository();
    private String msisdn;

    public static Bundle createArgs(String msisdn) {
        Bundle bundle = new Bundle();
        bundle.putString("msisdn", msisdn);
        return bundle;
    }

    @Override
    public Completable requestPinChange(String currentPin, String newPin) {
        return userRepository.changeTemporaryPin(msisdn, currentPin, newPin);
    }

    @Override
    protected void onChangeDone() {
        ((ChangePinActivity) getActivity()).onPinChanged();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks throw because requestPinChange needs a non-null msisdn. A bundle built by
        // createArgs with a null msisdn fails the second check.
        if (null == getArguments()) {
            throw new RuntimeException("Arguments were not set!!! use createArgs method");
        }
        msisdn = getArguments().getString("msisdn");
        if (null == msisdn) {
            throw new RuntimeException("Arguments were not set!!! use createArgs method");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mChangePinMessage.setVisibility(View.VISIBLE);
        // Passing this compiles only because the base class implements the editor-action and focus
        // listener interfaces. The current-PIN field's hint is then relabelled as the temporary
        // PIN.
        mCurrentPin.setOnEditorActionListener(this);
        mCurrentPin.setOnFocusChangeListener(this);
        mCurrentLayout.setHint(getString(R.string.temp_pin_hint));
    }
}
