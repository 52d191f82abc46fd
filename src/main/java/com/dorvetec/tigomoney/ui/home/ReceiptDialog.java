/*
 * Fills a receipt layout from a PaymentOrder at construction. Showing the dialog is left to the
 * caller, and the OK button dismisses it.
 */
package com.dorvetec.tigomoney.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.JuvoPhone;
import com.dorvetec.tigomoney.model.PaymentOrder;
import com.dorvetec.tigomoney.model.contacts.Contact;

/**
 * Receipt of a completed payment: receiver, amount, fee, total, memo, bank and transaction id. A request
 * shows no fee or total, as its summary does.
 */
public class ReceiptDialog extends Dialog {

    public ReceiptDialog(Context context, PaymentOrder order) {
        super(context);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_receipt);

        Contact receiver = order.receiver();
        // With no receiver, only a TELETON order gets a name, the telethon label; other orders
        // keep the layout's text, and the number field is not set.
        if (receiver != null) {
            this.<TextView>findViewById(R.id.receipt_name).setText(receiver.name());
            this.<TextView>findViewById(R.id.receipt_number).setText(JuvoPhone.toNationalFormat(receiver.msisdn()));
        } else if (order.priceModel() == PaymentOrder.PaymentType.TELETON) {
            this.<TextView>findViewById(R.id.receipt_name).setText(R.string.telethon);
        }
        this.<TextView>findViewById(R.id.receipt_amount).setText(CurrencyFormatter.formatCents(order.amount_cents()));
        this.<TextView>findViewById(R.id.receipt_fee).setText(CurrencyFormatter.formatCents(order.fee_cents()));
        // The total is amount plus fee in cents: 5000 and 150 give 5150.
        this.<TextView>findViewById(R.id.receipt_total)
                .setText(CurrencyFormatter.formatCents(order.amount_cents() + order.fee_cents()));
        // The fee rows are hidden after being filled, using the same request test as HomeActivity.
        if (HomeActivity.isRequest(order)) {
            findViewById(R.id.receipt_fee_rows).setVisibility(View.GONE);
        }
        this.<TextView>findViewById(R.id.receipt_memo).setText(order.memo());
        this.<TextView>findViewById(R.id.receipt_bank).setText(order.bank());
        this.<TextView>findViewById(R.id.receipt_transaction_id).setText(order.transactionId());
        findViewById(R.id.receipt_ok).setOnClickListener(v -> dismiss());
    }
}
