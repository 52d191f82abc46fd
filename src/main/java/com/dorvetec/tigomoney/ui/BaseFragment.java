/*
 * Gives the home screens shared plumbing: a subscription container scoped to the stop, a
 * connectivity gate with retry, keyboard and link helpers, a contacts-permission helper made on
 * first use and sent permission results, and shortcuts for error dialogs. Two pieces of state
 * persist between calls. lastAction is written by every gate call and read by the retry path, and
 * the permission helper is created once. Subscriptions made in onStart or onResume are cleared in
 * onStop, so a screen must subscribe again when it comes back.
 */
package com.dorvetec.tigomoney.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.helpers.ConnectivityChecker;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.ErrorHandler;
import com.dorvetec.tigomoney.ui.permissions.PermissionHelper;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the home screens.
 *
 * <p>Network actions go through one gate: canPerform, isAllowed, canRun and canProceed are its
 * names. Each records the action name and, without a connection, offers a retry dialog. A retry
 * (from that dialog, or from ErrorHandler through retryListener) replays the last action by name
 * through retryPendingAction, which by default passes it on to onTaskResult and then to
 * onRetryAction: a screen overrides the one it uses.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Cleared when the fragment stops.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    protected final String logTag = getClass().getSimpleName();

    /**
     * Bound when the fragment is constructed; when ErrorHandler calls it, it replays lastAction
     * just as the dialog's retry button does.
     */
    protected final ErrorHandler.RetryListener retryListener = this::retryLastAction;

    /**
     * Errors reported by ErrorHandler re-check the connection for the screen.
     */
    protected final ErrorHandler.ErrorListener errorListener = error -> onConnectivityChanged(ConnectivityChecker.isConnected());

    /**
     * Name of the most recent gated action, overwritten by every gate call; canProceed sets it to
     * null, and while it is null a retry does nothing.
     */
    private String lastAction;
    private PermissionHelper permissionHelper;

    public boolean canPerform(String action) {
        return gate(action);
    }

    public boolean isAllowed(String feature) {
        return gate(feature);
    }

    public boolean canRun(String action) {
        return gate(action);
    }

    public boolean canProceed() {
        return gate(null);
    }

    /**
     * The default chain is retryPendingAction, then onTaskResult, then onRetryAction; overriding
     * one link without calling super cuts off the links after it.
     */
    public void retryPendingAction(String action) {
        onTaskResult(action);
    }

    public void onTaskResult(String feature) {
        onRetryAction(feature);
    }

    /**
     * Empty by default, so on a screen that overrides nothing in the chain a retry has no effect.
     */
    public void onRetryAction(String action) {
    }

    public void onConnectivityChanged(boolean connected) {
    }

    /**
     * Records the action even when the device is connected, so a later ErrorHandler retry can
     * replay a call that went out and failed. Offline, the screen is told first, the dialog
     * follows, and the false return tells the caller to skip the call. Example: canRun("pay")
     * offline sets lastAction to "pay", shows the dialog and returns false; tapping retry then
     * calls retryPendingAction("pay").
     */
    private boolean gate(String action) {
        lastAction = action;
        boolean connected = ConnectivityChecker.isConnected();
        if (!connected) {
            onConnectivityChanged(false);
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.no_connection_message)
                    .setPositiveButton(R.string.retry, (dialog, which) -> retryLastAction())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return connected;
    }

    private void retryLastAction() {
        // isAdded stops a replay into a fragment that was detached while the dialog was open or a
        // request was in flight.
        if (lastAction != null && isAdded()) {
            retryPendingAction(lastAction);
        }
    }

    /**
     * The application context outlives the fragment; requireContext throws if the fragment is not
     * attached.
     */
    public Context getAppContext() {
        return requireContext().getApplicationContext();
    }

    /**
     * Unlike getAppContext, this returns null instead of throwing when the fragment is detached.
     */
    public Context getHostContext() {
        return getContext();
    }

    /**
     * Runs before openUri hands a link to another app; the keyboard is closed.
     */
    protected void beforeOpenLink() {
        if (getView() != null) {
            hideKeyboard(getView());
        }
    }

    protected void openUri(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Helper for the contacts permission.
     */
    protected PermissionHelper permissionHelper() {
        // Created on first use and bound to this fragment; permission results are forwarded to it
        // only once it exists.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this, Manifest.permission.READ_CONTACTS);
        }
        return permissionHelper;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Every request code is passed on; a result that arrives before the helper exists is
            // handled only by the superclass.
            permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    /**
     * The amount typed in a field, in cents; 0 when it holds no number.
     */
    protected static long typedCents(CharSequence text) {
        // Text the parser rejects counts as 0, and callers such as AmountFrag treat an amount of 0
        // or less as invalid.
        try {
            return CurrencyFormatter.parseCents(text.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows the server's message of a failed request, or the generic "try again" text.
     */
    protected void showError(Throwable error) {
        DialogUtils.showError(requireContext(), error, R.string.error_please_try_again);
    }

    /**
     * Shows the server's message in an error dialog and records it for the journey.
     */
    protected void showApiError(String message, String journey) {
        // The analytics call uses getContext, but the dialog that follows still needs an attached
        // fragment through requireContext.
        Analytics.trackError(getContext(), journey, message);
        DialogUtils.showMessage(requireContext(), getString(R.string.error_dialog_title), message);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing on stop disposes pending requests once the screen leaves view, so their results
        // never reach a stopped fragment.
        disposables.clear();
    }
}
