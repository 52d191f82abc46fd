/*
 * Connects TopUpReceipt's annotated fields and click handlers to views found in the given source
 * view. The constructor assigns each field and attaches debounced click listeners, and unbind
 * clears them again. It keeps the two clickable views so their listeners can be removed later, and
 * unbind is allowed only once.
 */
package com.dorvetec.tigomoney.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvetec.tigomoney.R;

public class TopUpReceipt_ViewBinding implements Unbinder {
    private TopUpReceipt target;

    private View tigoShopView;
    private View listoButtonView;

    public TopUpReceipt_ViewBinding(TopUpReceipt target, View source) {
        this.target = target;

        // Each required lookup throws with the quoted description when the view is missing from
        // the layout.
        target.dialogRoot = Utils.findRequiredView(source, R.id.dialog_root, "field 'dialogRoot'");
        target.amountText = Utils.findRequiredViewAsType(source, R.id.amount_sent_value, "field 'amountText'", TextView.class);
        target.infoText = Utils.findRequiredViewAsType(source, R.id.info_value, "field 'infoText'", TextView.class);
        target.recipientText = Utils.findRequiredViewAsType(source, R.id.send_to_value, "field 'recipientText'", TextView.class);
        target.transactionIdText = Utils.findRequiredViewAsType(source, R.id.transaction_id_value, "field 'transactionIdText'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.tigo_shop, "field 'tigoShopButton' and method 'tigoShopClick'");
        // The view is looked up once, cast to Button for the field, and reused for the click
        // wiring.
        target.tigoShopButton = Utils.castView(view, R.id.tigo_shop, "field 'tigoShopButton'", Button.class);
        this.tigoShopView = view;
        // The debouncing listener drops further clicks until the current one has been handled, so
        // a quick double tap runs tigoShopClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tigoShopClick();
            }
        });

        target.thanksSelfLabel = Utils.findRequiredView(source, R.id.thankyou_label_self_topup, "field 'thanksSelfLabel'");
        target.thanksLabel = Utils.findRequiredView(source, R.id.thankyou_label, "field 'thanksLabel'");

        view = Utils.findRequiredView(source, R.id.button_listo, "method 'finish'");
        this.listoButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.finish();
            }
        });
    }

    @Override
    public void unbind() {
        TopUpReceipt t_target = target;

        if (t_target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // target is nulled before the fields are cleared, so a second unbind call reaches the
        // exception above.
        target = null;

        t_target.dialogRoot = null;

        t_target.amountText = null;
        t_target.infoText = null;
        t_target.recipientText = null;
        t_target.transactionIdText = null;
        t_target.tigoShopButton = null;

        t_target.thanksSelfLabel = null;
        t_target.thanksLabel = null;

        // Clearing the listeners removes the views' references to the anonymous listeners, which
        // hold the dialog.
        this.tigoShopView.setOnClickListener(null);
        this.tigoShopView = null;

        this.listoButtonView.setOnClickListener(null);
        this.listoButtonView = null;
    }
}
