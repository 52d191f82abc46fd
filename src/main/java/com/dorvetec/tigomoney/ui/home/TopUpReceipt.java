/*
 * Shows a receipt dialog after a top-up. onCreate tracks the screen, binds the layout and fills in
 * the total, recipient and transaction id, and the self flag picks which thanks label and whether
 * the shop button appears. The shop button prefers an app deep link and otherwise opens a web page
 * in a custom tab, with this class as the fallback opener. Both buttons dismiss the dialog.
 */
package com.dorvetec.tigomoney.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.api.Recipient;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.StringUtils;
import com.dorvetec.tigomoney.helpers.TrackerProvider;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.util.customtabs.CustomTabsHelper;

import androidx.browser.customtabs.CustomTabsIntent;

public class TopUpReceipt extends AlertDialog implements CustomTabsHelper.Fallback {

    private final Activity activity;
    private final long amount;
    private final long fee;
    private final String transactionId;
    private final Recipient recipient;
    private final boolean self;

    @BindView(R.id.dialog_root)
    View dialogRoot;
    @BindView(R.id.amount_sent_value)
    TextView amountText;
    @BindView(R.id.info_value)
    TextView infoText;
    @BindView(R.id.send_to_value)
    TextView recipientText;
    @BindView(R.id.transaction_id_value)
    TextView transactionIdText;
    @BindView(R.id.tigo_shop)
    Button tigoShopButton;
    @BindView(R.id.thankyou_label_self_topup)
    View thanksSelfLabel;
    @BindView(R.id.thankyou_label)
    View thanksLabel;

    public TopUpReceipt(Activity activity, Recipient recipient, String transactionId, long fee, long amount, boolean self) {
        super(activity, android.R.style.Theme_Light);
        this.activity = activity;
        this.amount = amount;
        this.fee = fee;
        this.transactionId = transactionId;
        this.recipient = recipient;
        this.self = self;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker.trackScreen("Topup Result");

        setContentView(R.layout.home_top_up_receipt_dialog);
        // Binding must follow setContentView, since the bound views are looked up in the content
        // just set.
        ButterKnife.bind(this);
        dialogRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.receipt_bg));

        // The shown total is amount plus fee. For example, amount 10000 and fee 250 display the
        // formatted value of 10250.
        amountText.setText(CurrencyFormatter.format(amount + fee));
        recipientText.setText(recipient.identityDisplayString());
        transactionIdText.setText(StringUtils.formatWithSeparator(transactionId, '.'));
        infoText.setText(getContext().getString(R.string.home_confirmed_receipt_fmt, recipient.shortPhoneNumber()));

        // Exactly one thanks label is visible. self shows the shop button and the self label;
        // otherwise only the generic label shows.
        tigoShopButton.setVisibility(self ? View.VISIBLE : View.GONE);
        thanksSelfLabel.setVisibility(self ? View.VISIBLE : View.GONE);
        thanksLabel.setVisibility(self ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bind and unbind are paired with the dialog's start and stop and use the same activity,
        // so the tab helper is only connected while the dialog is shown.
        browserHelper.bind(activity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        browserHelper.unbind(activity);
    }

    @OnClick(R.id.tigo_shop)
    public void tigoShopClick() {
        Analytics.EventBuilder event = Analytics.newEventBuilder(activity, "Topup SELF Receipt Shop App");
        event.putProperty("msisdn", UserSession.getMsisdn());
        event.send();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("com.tigo.shop://top/main"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.juvomobileinc.tigoshop.py");
        // resolveActivity returns null when no installed activity in that package handles the deep
        // link, which selects the web branch.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent); // open in Tigo Shop App
            activity.finish(); // finish current activity after launching the new one
        } else {
            // Tigo Shop is not installed, open in browser
            browserHelper.open(activity, new CustomTabsIntent.Builder(browserHelper.getSession())
                    .setToolbarColor(ContextCompat.getColor(activity, R.color.tigo_blue)).build(), Uri.parse(Config.TigoShop.WEB_URL), this);
        }
        // Runs after both branches, so the receipt closes whether the app or the web page was
        // opened.
        dismiss();
    }

    @Override
    public void openUri(Activity activity, Uri uri) {
        // This is the fallback passed to browserHelper.open. It opens the URI in any browsable
        // handler.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                .addCategory(Intent.CATEGORY_BROWSABLE));
    }

    @OnClick(R.id.button_listo)
    public void finish() {
        dismiss();
    }

    /**
     * Field initializers run before the constructor body, so both objects exist by the time
     * onCreate and onStart use them.
     */
    private final EventTracker tracker = TrackerProvider.get();
    private CustomTabsHelper browserHelper = new CustomTabsHelper();
}
