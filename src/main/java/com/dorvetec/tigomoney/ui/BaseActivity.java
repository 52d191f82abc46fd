package com.dorvetec.tigomoney.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvetec.tigomoney.base.ActivitySetup;

import io.reactivex.disposables.CompositeDisposable;

public class BaseActivity extends AppCompatActivity {
    /**
     * Subscriptions that live as long as the activity; cleared in onDestroy.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super, before any code a subclass places after its own super call.
        ActivitySetup.setUp(this);
    }

    /**
     * Called with the content root once a login or registration succeeded, before the next screen
     * starts: the PIN keypad's input focus is dropped and the soft keyboard closed.
     */
    protected void onRegisterSuccessRoot(ViewGroup root) {
        root.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
