/*
 * Collects a four-digit PIN in four EditText fields, fed by an on-screen DigitKeypad through the
 * composite layout, and hands off to MainActivity.submitPin when continue is pressed.
 * getFieldValue joins the fields in binding order, and isInputComplete checks for length 4, which
 * MainActivity relies on for validation. Pressing continue swaps the button for a loading bar, and
 * onRefresh swaps them back. Subclasses set masked before onCreateView to hide the digits. The
 * system soft input is hidden while the fragment is started.
 */
package com.dorvetec.tigomoney.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvetec.onboarding.DigitKeypad;
import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.helpers.AppConfig;
import com.dorvetec.tigomoney.helpers.LayoutUtils;
import com.dorvetec.tigomoney.ui.HiddenOptionsActivity;
import com.dorvetec.tigomoney.ui.home.HiddenOptionsFrag;
import com.dorvetec.tigomoney.ui.view.CompositeJuvoEditTextsLayout;

import java.util.List;

/**
 * Four digit PIN entry with its own keypad.
 */
public class PinFrag extends BaseMainFragment {

    /**
     * Binding order sets the digit order of getFieldValue and the focus chain.
     */
    @BindViews({R.id.main_pin_0, R.id.main_pin_1, R.id.main_pin_2, R.id.main_pin_3})
    List<EditText> mPins;

    @BindView(R.id.keyboard)
    DigitKeypad keyboard;

    @BindView(R.id.pin_logo)
    ImageView mLogo;

    @BindView(R.id.pin_title)
    TextView mTitleText;

    @BindView(R.id.pin_subtitle)
    TextView mSubtitleText;

    @BindView(R.id.pin_link)
    TextView mAlternateLink;

    @BindView(R.id.pin) CompositeJuvoEditTextsLayout pinsLayout;
    @BindView(R.id.continue_button)
    Button mContinueButton;

    @BindView(R.id.pin_desc)
    TextView mPinDesc;

    @BindView(R.id.loading_pbar)
    ProgressBar mLoading;

    @BindView(R.id.fragment_root) ConstraintLayout root;

    private Unbinder unbinder;
    /**
     * Counts logo taps toward opening the hidden options.
     */
    private int logoTapCount;

    /**
     * Read in onCreateView, so it must be set before the view is created.
     */
    protected boolean masked;

    private void onPinAreaClick(View view) {
        updateKeypadState();
    }

    /**
     * previousPin is null for the first field. When a change leaves no new characters
     * (count 0), focus moves back to that field, so deleting walks left.
     */
    private TextWatcher createPinWatcher(final EditText previousPin) {
        // Focus moves back only for a field with a previous field, which excludes the first one.
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (previousPin != null && count == 0) {
                    previousPin.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                boolean pinComplete = isInputComplete();
                mContinueButton.setEnabled(true);
                // Once all four digits are present, the keypad is hidden.
                if (pinComplete) {
                    LayoutUtils.hideKeypad(root, keyboard);
                }
            }
        };
    }

    /**
     * Reversed by onRefresh, which MainActivity triggers after a failed or rejected submit.
     */
    protected void showLoading() {
        mContinueButton.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public String getFieldValue() {
        if (mPins == null) {
            // Returns an empty string before the views are bound, so isInputComplete is false.
            return "";
        }

        final StringBuilder stringBuilder = new StringBuilder();
        for (final EditText pinPart : mPins) {
            stringBuilder.append(pinPart.getText());
        }

        return stringBuilder.toString();
    }

    @Override
    public boolean isInputComplete() {
        // Example: digits 1, 2 give "12", length 2, which is incomplete. Digits 1, 2, 3, 4 give
        // "1234", which is complete.
        return (getFieldValue().length() == 4);
    }

    @OnClick(R.id.continue_button)
    void onContinue(Button button) {
        // The loading state is shown before the submit, and the cast assumes the host is
        // MainActivity.
        showLoading();
        ((MainActivity) getActivity()).submitPin(button);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        /* build fields */
        View view = inflater.inflate(R.layout.main_pin_frag, container, false);
        unbinder = ButterKnife.bind(this, view);
        mContinueButton.setEnabled(false);

        keyboard.setListener(new DigitKeypad.KeypadListener() {
            @Override
            public void onDelete() {
                pinsLayout.deleteLastChar();
            }

            @Override
            public void onDigit(CharSequence digit) {
                pinsLayout.appendText(digit);
            }
        });

        // The keypad is attached and focus requested before the first updateKeypadState call shows
        // it.
        LayoutUtils.attachKeypad(pinsLayout, root, keyboard);
        pinsLayout.requestFocus();
        pinsLayout.setOnClickListener(this::onPinAreaClick);

        updateKeypadState();

        // each field moves focus back to the previous one when its text is removed
        EditText prevPin = null;
        // The first field gets a null previous field, and each later field points to the one
        // before it.
        for (int i = 0, count = mPins.size(); i < count; i++) {
            EditText pin = mPins.get(i);
            mPins.get(i).addTextChangedListener(createPinWatcher(prevPin));
            prevPin = pin;
        }

        for (int i = 0; i < mPins.size(); i++) {
            EditText pin = mPins.get(i);
            // Each field is tagged with its index, 0 to 3.
            pin.setTag(i);

            if (masked) {
                pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                for (EditText pinPart : mPins) {
                    pin.setTransformationMethod(null);
                }
            }
        }

        mContinueButton.setEnabled(true);
        // Leaves the continue button visible and the loading bar hidden.
        onRefresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The system soft input stays hidden while the fragment is started. onStop puts back
        // adjust-resize.
        getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onStop() {
        super.onStop();
        getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    void restoreFieldValue(final String value) {

        // Sets one character per field and ignores any beyond the fourth. Example: "12345" fills
        // 1, 2, 3, 4, and "12" fills only the first two fields.
        for (int i = 0; i < value.length() && (i < mPins.size()); i++) {
            mPins.get(i).setText(String.valueOf(value.charAt(i)));
        }
    }

    @Override
    protected void onRefresh() {
        mContinueButton.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Shows the digit keypad.
     */
    void updateKeypadState() {
        LayoutUtils.showKeypad(root, keyboard);
    }

    @OnClick(R.id.pin_logo)
    void onLogoClick() {
        // When hidden options are disabled, the short-circuit skips the increment. The tenth tap
        // opens the options and resets the count.
        if (AppConfig.hiddenOptionsEnabled && (++logoTapCount == 10)) {
            HiddenOptionsFrag.initialize(this.getActivity());
            startActivity(new Intent(getActivity(), HiddenOptionsActivity.class));
            logoTapCount = 0;
        }
    }
}
