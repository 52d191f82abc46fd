/*
 * Sends every public entry point through one private show method, which builds an AlertDialog
 * whose only button, OK, closes it. Several public names behave the same: showMessageRes and
 * showErrorDialog are showDialog, and showMessage and showAlert are show.
 */
package com.dorvetec.tigomoney.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.dorvetec.tigomoney.login.ApiException;

/**
 * Plain message dialogs with an OK button. A title resource of 0, or an empty title, shows no
 * title.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void showDialog(Context context, int titleRes, int messageRes) {
        // A resource of 0 becomes a null title, which show leaves off; messageRes must be a real
        // string id.
        show(context, titleRes == 0 ? null : context.getString(titleRes), context.getString(messageRes));
    }

    public static void showMessageRes(Context context, int titleRes, int messageRes) {
        showDialog(context, titleRes, messageRes);
    }

    public static void showErrorDialog(Context context, int titleRes, int messageRes) {
        showDialog(context, titleRes, messageRes);
    }

    public static void showErrorMessageDialog(Context context, int titleRes, String message) {
        // Unlike showDialog, titleRes is not checked for 0 here, so it must name a real string.
        show(context, context.getString(titleRes), message);
    }

    public static void showMessage(Context context, String title, String message) {
        show(context, title, message);
    }

    public static void showAlert(Context context, String title, String message) {
        show(context, title, message);
    }

    /**
     * Shows the server's display message of an ApiException, or the fallback text for any other
     * error or an ApiException without one.
     */
    public static void showError(Context context, Throwable error, int fallbackMessageRes) {
        // Example: an ApiException whose displayMessage is "Insufficient balance" shows that text.
        // One whose displayMessage is null or empty, or an exception of any other type, shows the
        // fallback string.
        String message = error instanceof ApiException ? ((ApiException) error).displayMessage : null;
        show(context, null, TextUtils.isEmpty(message) ? context.getString(fallbackMessageRes) : message);
    }

    private static void show(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        // TextUtils.isEmpty is true for both null and empty, so one check covers both ways of
        // having no title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
