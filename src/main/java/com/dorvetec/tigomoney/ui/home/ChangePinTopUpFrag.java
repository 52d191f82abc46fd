/*
 * Changes the PIN through the inherited repository. After the change it starts MainActivity in the
 * logged-in verify-PIN state, with the task-clearing flag and an extra marking the arrival as
 * coming from login.
 */
package com.dorvetec.tigomoney.ui.home;

import android.content.Intent;

import com.dorvetec.tigomoney.ui.main.MainActivity;

import io.reactivex.Completable;

public class ChangePinTopUpFrag extends BaseChangePinFrag {
    @Override
    public Completable requestPinChange(String currentPin, String newPin) {
        return repository.changePin(currentPin, newPin);
    }

    @Override
    protected void onChangeDone() {
        startActivity(MainActivity.newIntent(getActivity(), MainActivity.Status.LOGGEDIN_VERIFYPIN).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("com.dorvetec.tigomoney.FROM_LOGIN", true));
    }
}
