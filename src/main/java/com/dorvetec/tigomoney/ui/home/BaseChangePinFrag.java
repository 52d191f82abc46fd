/*
 * Validates a three-field PIN form locally, and only then passes the current and new PIN to
 * requestPinChange. The returned Completable is observed on the main thread. While the request
 * runs, the button is swapped for a progress view; success goes to onChangeDone and failure to
 * showError. The view fields are bound only in onViewCreated, so submit and showProgress need the
 * view to exist first.
 */
package com.dorvetec.tigomoney.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.DialogUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * PIN change form: current PIN, new PIN and its confirmation, each four digits, the new one typed
 * twice alike.
 *
 * <p>Submitting calls requestPinChange(currentPin, newPin), which by default calls
 * changeTemporaryPin(newPin, currentPin), which by default changes the PIN through the user
 * repository. When the change completes, onChangeDone runs, which by default calls onPinChanged.
 * A subclass overrides one member of each pair.
 */
public abstract class BaseChangePinFrag extends BaseFragment
        implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * Exact length that both the current and the new PIN must have; a 3- or 5-character entry
     * fails the same check.
     */
    private static final int PIN_LENGTH = 4;

    /**
     * Obtained once per fragment instance, at construction; the default changeTemporaryPin sends
     * the change through it.
     */
    protected final UserRepository repository = RepositoryFactory.getUserRepository();

    /**
     * The repository that changes a temporary PIN.
     */
    protected final UserRepository pinService = repository;

    protected TextView mCurrentLayout;
    protected EditText mCurrentPin;
    protected View mChangePinMessage;
    protected EditText mNewPin;
    protected EditText mConfirmPin;
    protected Button mChangePinButton;
    protected View mProgress;

    /**
     * Called from submit with the current PIN first; the default passes them on in
     * changeTemporaryPin's new-then-old order.
     */
    public Completable requestPinChange(String currentPin, String newPin) {
        return changeTemporaryPin(newPin, currentPin);
    }

    /**
     * Puts the arguments back in old-then-new order for repository.changePin, so current 1234 and
     * new 5678 end up as changePin(1234, 5678).
     */
    public Completable changeTemporaryPin(String newPin, String oldPin) {
        return repository.changePin(oldPin, newPin);
    }

    protected void onChangeDone() {
        onPinChanged();
    }

    protected void onPinChanged() {
    }

    /**
     * Returns whatever getActivity gives, which is null while the fragment is not attached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_pin_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCurrentLayout = view.findViewById(R.id.current_pin_layout);
        mCurrentPin = view.findViewById(R.id.current_pin);
        mChangePinMessage = view.findViewById(R.id.change_pin_message);
        mNewPin = view.findViewById(R.id.new_pin);
        mConfirmPin = view.findViewById(R.id.confirm_pin);
        mChangePinButton = view.findViewById(R.id.change_pin_button);
        mProgress = view.findViewById(R.id.change_pin_progress);

        // Only the confirmation field gets the editor listener, so Done on the other two fields
        // does not submit.
        mConfirmPin.setOnEditorActionListener(this);
        mChangePinButton.setOnClickListener(v -> submit());
    }

    /**
     * Done on the keyboard submits the form.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
            // Returning true marks the Done action as consumed; every other action returns false
            // and keeps its default handling.
            return true;
        }
        return false;
    }

    /**
     * A field that loses focus closes the keyboard.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            hideKeyboard(view);
        }
    }

    void submit() {
        String currentPin = mCurrentPin.getText().toString();
        String newPin = mNewPin.getText().toString();
        // Only the lengths are checked, and this runs first: with current 123 and new 5678 the
        // invalid-PIN dialog shows and no request is made.
        if (currentPin.length() != PIN_LENGTH || newPin.length() != PIN_LENGTH) {
            DialogUtils.showDialog(getContext(), R.string.error_dialog_title, R.string.error_invalid_pin);
            return;
        }
        // Runs only after both lengths pass and compares the texts exactly, so a new PIN of 5678
        // against a confirmation of 5679 shows the mismatch dialog.
        if (!newPin.equals(mConfirmPin.getText().toString())) {
            DialogUtils.showDialog(getContext(), R.string.error_dialog_title, R.string.change_pin_mismatch);
            return;
        }
        // The button is hidden before subscribing and shown again in both outcomes, so a finished
        // request always restores it.
        showProgress(true);
        // Results move to the main thread because both callbacks change views.
        disposables.add(requestPinChange(currentPin, newPin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    showProgress(false);
                    onChangeDone();
                }, error -> {
                    showProgress(false);
                    showError(error);
                }));
    }

    /**
     * Keeps exactly one of the button and the progress view visible.
     */
    private void showProgress(boolean inProgress) {
        mChangePinButton.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }
}
