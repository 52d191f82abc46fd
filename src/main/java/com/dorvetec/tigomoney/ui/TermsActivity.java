/*
 * Records that the terms were accepted. The accept button sends the update on the io scheduler and
 * handles the reply on the main thread. Only a successful reply sets the local flag and opens
 * HomeActivity. A transport error or an unsuccessful reply leaves the user on this screen with an
 * error dialog, free to tap accept again.
 */
package com.dorvetec.tigomoney.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.helpers.UserPreferences;
import com.dorvetec.tigomoney.model.FeeRepository;
import com.dorvetec.tigomoney.ui.home.HomeActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the user to accept the terms after login. Accepting records it on the server and on the
 * device, then opens home.
 */
public class TermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        findViewById(R.id.terms_accept).setOnClickListener(v -> accept());
    }

    private void accept() {
        disposables.add(FeeRepository.updateUserTerms()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTermsSaved,
                        error -> DialogUtils.showError(this, error, R.string.error_please_try_again)));
    }

    private void onTermsSaved(ApiResponse<Void> response) {
        // A reply that arrives but reports failure never sets the local flag, so the device
        // records acceptance only after the server has.
        if (!response.isSuccessful()) {
            DialogUtils.showDialog(this, R.string.error_dialog_title, R.string.error_please_try_again);
            return;
        }
        UserPreferences.getInstance().setAcceptedTerms(true);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
