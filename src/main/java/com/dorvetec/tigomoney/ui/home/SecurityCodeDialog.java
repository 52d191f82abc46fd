/*
 * Shows a code field with confirm, cancel and resend buttons, all backed by a TfaViewModel scoped
 * to this dialog. Confirm sends the typed code to the view model. Its LiveData report the
 * filled-in code, the resend button's state, the check result and SMS errors, and one handler here
 * draws each of them. A valid result marks the dialog confirmed, closes it and calls the listener;
 * any other close reports the journey as unsubmitted in onDismiss.
 */
package com.dorvetec.tigomoney.ui.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.viewmodel.CodeValidationResult;
import com.dorvetec.tigomoney.viewmodel.TfaViewModel;
import com.dorvetec.tigomoney.viewmodel.ViewModelFactory;
import com.dorvetec.tigomoney.viewmodel.ViewState;
import com.dorvetec.tigomoney.viewmodel.resource.ApprovalEvent;

/**
 * Asks for the six-character security code that the server sends by SMS (TfaViewModel requests it
 * when the dialog opens and fills it in when it arrives). A valid code goes to the listener: the
 * parent fragment if it implements {@link SecurityCodeListener}, else the activity.
 */
public class SecurityCodeDialog extends DialogFragment {

    /**
     * Implementers override what they use: the confirmed code arrives in onSecurityCodeConfirmed,
     * which by default hands it to continueCheckout.
     */
    public interface SecurityCodeListener {
        default void continueCheckout(String securityCode) {
        }

        default void onSecurityCodeConfirmed(String code) {
            continueCheckout(code);
        }

        /**
         * Whether the next showing of the dialog is a retry; a confirmed code resets it.
         */
        default void setPinRetryAllowed(boolean allowed) {
        }
    }

    /**
     * Argument keys. newInstance writes them, and onCreate, onCreateView and onDismiss read them.
     */
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_PIN_RETRY_ALLOWED = "pin_retry_allowed";
    private static final String ARG_JOURNEY = "journey";

    private TfaViewModel viewModel;
    private EditText codeField;
    private TextView errorText;
    private Button resendButton;
    /**
     * Set only by a valid result. onDismiss reads it to tell a confirmed close from any other
     * close.
     */
    private boolean confirmed;

    /**
     * @param cancelable      whether Back or a tap outside closes the dialog
     * @param pinRetryAllowed the previous code was refused and the user may try again
     * @param journey         analytics journey name
     */
    public static SecurityCodeDialog newInstance(boolean cancelable, boolean pinRetryAllowed, String journey) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putBoolean(ARG_PIN_RETRY_ALLOWED, pinRetryAllowed);
        args.putString(ARG_JOURNEY, journey);
        SecurityCodeDialog dialog = new SecurityCodeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public static String dialogTag() {
        // A fixed tag that callers such as TopUpFrag pass to show.
        return "SecurityCodeDialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelability comes from the arguments. A non-cancelable dialog closes only through its
        // cancel button or a valid code.
        setCancelable(requireArguments().getBoolean(ARG_CANCELABLE));
        // Scoped to this dialog, so each new dialog gets its own view model.
        viewModel = new ViewModelProvider(this, new ViewModelFactory()).get(TfaViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_security_code, container, false);
        codeField = view.findViewById(R.id.security_code_field);
        errorText = view.findViewById(R.id.security_code_error);
        resendButton = view.findViewById(R.id.security_code_resend);
        view.findViewById(R.id.security_code_confirm)
                .setOnClickListener(v -> viewModel.submitSmsCode(codeField.getText().toString()));
        view.findViewById(R.id.security_code_cancel).setOnClickListener(v -> dismiss());
        resendButton.setOnClickListener(v -> viewModel.requestSms());

        // A retry opens with the retry message already visible.
        if (requireArguments().getBoolean(ARG_PIN_RETRY_ALLOWED)) {
            showError(getString(R.string.security_code_retry));
        }

        // These observers use the view lifecycle, so they stop with the view and are added again
        // if the view is recreated.
        viewModel.getSmsCodeLiveData().observe(getViewLifecycleOwner(), codeField::setText);
        viewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::onViewState);
        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), this::onResult);
        viewModel.getSmsErrorLiveData().observe(getViewLifecycleOwner(), this::onSmsError);
        return view;
    }

    private void onViewState(ViewState state) {
        resendButton.setEnabled(state.getRequestSmsButtonEnabled());
        resendButton.setVisibility(state.getRequestSmsButtonHidden() ? View.GONE : View.VISIBLE);
        // Nothing in this class hides the error text again; a later message only replaces it.
        if (state.isOnSmsEnteredCodeError()) {
            showError(getString(R.string.security_code_invalid));
        }
    }

    private void onResult(ApprovalEvent<CodeValidationResult> event) {
        // Returns null once the event has been consumed, so a value delivered again to a recreated
        // view is not acted on twice.
        CodeValidationResult result = event.getContentIfNotHandled();
        if (result == null) {
            return;
        }
        if (!result.isValid()) {
            // An invalid code is handed back to the view model, and the dialog stays open.
            viewModel.showSmsCodeError();
            return;
        }
        // Set before dismiss so that onDismiss, which runs as the dialog closes, does not count
        // this close as unsubmitted.
        confirmed = true;
        // The listener is looked up while the dialog is still attached. Its retry flag is cleared
        // before it receives the code.
        SecurityCodeListener listener = listener();
        dismiss();
        listener.setPinRetryAllowed(false);
        listener.onSecurityCodeConfirmed(result.getSmsCode());
    }

    private void onSmsError(ApprovalEvent<ApiException> event) {
        ApiException error = event.getContentIfNotHandled();
        if (error != null) {
            showError(error.displayMessageOrUnknown());
        }
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    private SecurityCodeListener listener() {
        // A parent fragment is used when it implements the interface, as when the dialog is shown
        // on that fragment's child fragment manager. Otherwise the activity must implement the
        // interface, or the cast throws.
        if (getParentFragment() instanceof SecurityCodeListener) {
            return (SecurityCodeListener) getParentFragment();
        }
        return (SecurityCodeListener) getActivity();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any close without a valid code is reported with the journey name: the cancel button,
        // Back, or a tap outside.
        if (!confirmed) {
            viewModel.trackUnsubmitted(requireArguments().getString(ARG_JOURNEY));
        }
    }
}
