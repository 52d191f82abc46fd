/*
 * Picks one of two PIN-change screens by whether the intent extras contain an msisdn key, passes
 * the extras on as that fragment's arguments, and finishes when onPinChanged is called.
 */
package com.dorvetec.tigomoney.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.ui.home.ChangePinTempFrag;
import com.dorvetec.tigomoney.ui.home.ChangePinTopUpFrag;

/**
 * Changes the PIN. Extras made by ChangePinTempFrag.createArgs replace a temporary PIN; without
 * them the user changes the current PIN.
 */
public class ChangePinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // with its arguments, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            Fragment fragment = extras != null && extras.containsKey("msisdn")
                    ? new ChangePinTempFrag() : new ChangePinTopUpFrag();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    public void onPinChanged() {
        finish();
    }
}
