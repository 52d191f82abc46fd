/*
 * Shows HiddenOptionsFrag in the shared container layout. The fragment is added only on first
 * creation, because the fragment manager restores it after recreation.
 */
package com.dorvetec.tigomoney.ui;

import android.os.Bundle;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.ui.home.HiddenOptionsFrag;

/**
 * Hosts the hidden options screen.
 */
public class HiddenOptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new HiddenOptionsFrag())
                    .commit();
        }
    }
}
