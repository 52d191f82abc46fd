/*
 * Builds a dialog from a custom layout whose views are looked up once in the constructor and
 * filled later through setIcon and setContent. The icon keeps the layout's own visibility until
 * setIcon shows it. Both buttons close the dialog, and the dismiss listener set here is the only
 * place onDismissed is sent, so a positive click yields onButtonClick and then onDismissed.
 * Callers set the callback and content, show the dialog, and then call applyStyle.
 */
package com.dorvetec.tigomoney.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.ui.main.DialogCallback;

/**
 * Message dialog with an icon, a title, a body and up to two buttons. Empty texts hide their view.
 * The positive button reports its request code to the callback; every way of closing the dialog
 * reports onDismissed.
 */
public class TigoMoneyMessageDialog extends Dialog {
    private final ImageView icon;
    private final TextView title;
    private final TextView body;
    private final Button positive;
    private final Button negative;
    private DialogCallback callback;
    private int requestCode;

    public TigoMoneyMessageDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, because the platform rejects window features once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tigo_money_message);
        icon = findViewById(R.id.message_icon);
        title = findViewById(R.id.message_title);
        body = findViewById(R.id.message_body);
        positive = findViewById(R.id.message_positive);
        negative = findViewById(R.id.message_negative);

        // The callback runs before dismiss, so for a single click onButtonClick always comes
        // before onDismissed.
        positive.setOnClickListener(v -> {
            if (callback != null) {
                callback.onButtonClick(requestCode);
            }
            dismiss();
        });
        negative.setOnClickListener(v -> dismiss());
        // Set in the constructor, so a caller that later calls setOnDismissListener replaces it
        // and onDismissed stops being sent.
        setOnDismissListener(dialog -> {
            if (callback != null) {
                callback.onDismissed();
            }
        });
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Full-width window without the platform frame; call after show().
     */
    public void applyStyle() {
        // A transparent background lets the layout's own shape show through, and a MATCH_PARENT
        // width overrides the platform's default dialog width.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        icon.setVisibility(View.VISIBLE);
    }

    public void setContent(String title, String positive, String negative, String body, int requestCode) {
        // Kept for the positive button's callback; each call replaces the previous value.
        this.requestCode = requestCode;
        setText(this.title, title);
        setText(this.positive, positive);
        setText(this.negative, negative);
        setText(this.body, body);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text sets the view to GONE, so leaving out the negative label gives a
        // one-button dialog.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
