/*
 * Base activity that runs ActivitySetup right after AppCompatActivity's own onCreate on every
 * creation.
 */
package com.dorvetec.tigomoney.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.setUp(this);
    }
}
