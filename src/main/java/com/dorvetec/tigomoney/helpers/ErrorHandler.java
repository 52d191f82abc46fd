/*
 * Turns errors into user-facing messages. Every public entry point funnels into messageOf, which
 * picks the text, and into show, which picks a dialog or a toast. The overloads differ only in
 * logging, a retry button or a follow-up listener.
 */
package com.dorvetec.tigomoney.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.login.ApiException;

import timber.log.Timber;

/**
 * Shows an error to the user: a dialog on an Activity, a toast on any other context. The message
 * is the server's display message when there is one.
 */
public final class ErrorHandler {

    public interface RetryListener {
        void onRetry();
    }

    public interface ErrorListener {
        void onError(ApiException error);
    }

    private final Context context;

    private ErrorHandler(Context context) {
        this.context = context;
    }

    /**
     * from, with and getInstance are interchangeable; each builds a new handler bound to the given
     * context.
     */
    public static ErrorHandler from(Context context) {
        return new ErrorHandler(context);
    }

    public static ErrorHandler with(Context context) {
        return new ErrorHandler(context);
    }

    public static ErrorHandler getInstance(Context context) {
        return new ErrorHandler(context);
    }

    public void handle(Throwable error, String tag) {
        // Logs at warn level under the caller's tag before showing the message.
        Timber.tag(tag).w(error);
        handleError(error);
    }

    public void handle(ApiException error) {
        showError(error);
    }

    public void handleError(Throwable error) {
        show(messageOf(error), null);
    }

    public void showError(ApiException error) {
        handleError(error);
    }

    /**
     * The dialog offers a retry button that calls the listener.
     */
    public void handle(Throwable error, RetryListener listener) {
        show(messageOf(error), listener);
    }

    /**
     * Shows the error, then hands it to the listener as an ApiException.
     */
    public void handleError(Throwable error, ErrorListener listener) {
        handleError(error);
        if (listener != null) {
            // Errors that are not ApiException are wrapped with code -2 and kept as the cause, so
            // the listener always receives an ApiException; a null listener is skipped.
            listener.onError(error instanceof ApiException ? (ApiException) error : new ApiException(-2, error.getMessage(), error));
        }
    }

    private String messageOf(Throwable error) {
        // An ApiException with a null or empty display message falls back to the generic backend
        // error text, as does any other Throwable.
        if (error instanceof ApiException && !StringUtils.isEmpty(((ApiException) error).displayMessage)) {
            return ((ApiException) error).displayMessage;
        }
        return context.getString(R.string.error_backend_error);
    }

    private void show(String message, RetryListener retryListener) {
        // A finishing activity, or a context that is not an activity, such as the application,
        // gets a toast instead of a dialog.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.error_dialog_title)
                .setMessage(message);
        if (retryListener == null) {
            dialog.setPositiveButton(android.R.string.ok, null);
        } else {
            // Retry runs the listener when the button is tapped; Cancel only dismisses the dialog.
            dialog.setPositiveButton(R.string.retry, (d, which) -> retryListener.onRetry())
                    .setNegativeButton(android.R.string.cancel, null);
        }
        dialog.show();
    }
}
