/*
 * Extends base.BaseActivity with a subscription container scoped to the activity, a log tag and a
 * helper that dismisses the keyboard. Subclasses add their Rx subscriptions to disposables and
 * rely on onDestroy to clear them.
 */
package com.dorvetec.tigomoney.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The activities' base: base.BaseActivity's setup, plus the members the screens share.
 */
public class BaseActivity extends com.dorvetec.tigomoney.base.BaseActivity {
    /**
     * Subscriptions that live as long as the activity; cleared in onDestroy.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Uses the runtime class name, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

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
        // Cleared before the superclass teardown runs; clear disposes every subscription but
        // leaves the container usable.
        disposables.clear();
        super.onDestroy();
    }
}
