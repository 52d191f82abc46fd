/*
 * Single-activity host for the home flow. LauncherFrag is the root of home_content and has no
 * back-stack entry; every other screen is pushed on top with one, so an inclusive pop from null
 * returns to the launcher. At creation it subscribes to three streams: contact picks from RxBus
 * into pickedKey, the cached balance into the header text, and pending transaction events, each of
 * which opens PendingFrag over the current screen. Screens call its open methods to move on, and
 * sendPayment ends a payment by clearing the stack and showing a ReceiptDialog.
 */
package com.dorvetec.tigomoney.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.IntentHelper;
import com.dorvetec.tigomoney.helpers.Keys;
import com.dorvetec.tigomoney.helpers.ServerSettings;
import com.dorvetec.tigomoney.helpers.UserPreferences;
import com.dorvetec.tigomoney.helpers.rx.RxBus;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.model.Company;
import com.dorvetec.tigomoney.model.PaymentOrder;
import com.dorvetec.tigomoney.model.QrResult;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.ui.BaseActivity;
import com.dorvetec.tigomoney.ui.ChangePinActivity;
import com.dorvetec.tigomoney.ui.DialogUtils;
import com.dorvetec.tigomoney.ui.main.ContactPickerFragment;

import java.util.UUID;

/**
 * Home: hosts LauncherFrag and every home screen in home_content, each pushed on the back stack,
 * and sends the payments confirmed on PreviewFrag.
 */
public class HomeActivity extends BaseActivity {

    /**
     * The contact last picked in ContactPickerFragment (published on RxBus).
     */
    Keys.Key pickedKey;

    /**
     * Written by the balance cache subscription; shown or hidden through setBalanceVisible.
     */
    private TextView balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        balanceText = findViewById(R.id.home_balance);

        // skip(1) ignores the first item the subject emits to this new subscriber, so only later
        // picks set pickedKey; each item is cast to Keys.Key.
        disposables.add(RxBus.subject.skip(1).subscribe(key -> pickedKey = (Keys.Key) key));
        // Every cached balance update rewrites the header with the total in cents, formatted.
        disposables.add(RepositoryFactory.getUserRepository().observeBalancesCache()
                .subscribe(cached -> balanceText.setText(CurrencyFormatter.formatCents(cached.value.totalAmount()))));
        disposables.add(RepositoryFactory.getPendingTransactionRepository().observePendingTransactionEvents()
                .subscribe(transaction -> showPending(PendingFrag.create(transaction))));

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragments, and adding the launcher again would stack a second one. The replace has no
        // back-stack entry, which makes the launcher the root.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_content, new LauncherFrag())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.home_change_pin);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection opens the change PIN screen, which matches the single item added above.
        startActivity(new Intent(this, ChangePinActivity.class));
        return true;
    }

    public void setActionBarTitle(String title) {
        // A null title falls back to the app name.
        setTitle(title == null ? getString(R.string.app_name) : title);
    }

    public void setBalanceVisible(boolean visible) {
        balanceText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * replace combined with addToBackStack, so Back restores the screen that was there before.
     */
    public void showFlowFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * A pending authorization opens over the current screen, which stays as it is below it (the
     * launcher's view is not rebuilt on Back, so its refresh does not show the same one again).
     */
    private void showPending(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.home_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Removes only the top back-stack entry.
     */
    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The amount screen goes under the contact picker, which pops back to it once a contact is
     * picked.
     */
    private void openPayment(PaymentOrder.PaymentType type, ContactPickerFragment picker) {
        // Cleared first, so a pick from an earlier flow is not taken as this one's.
        pickedKey = null;
        // Pushed in this order, so the picker is on top and the amount screen is the entry
        // directly below it.
        showFlowFragment(AmountFrag.create(type));
        showFlowFragment(picker);
    }

    public void openSendMoney() {
        openPayment(PaymentOrder.PaymentType.ENVIO_SEND, ContactPickerFragment.newEnvioSend());
    }

    public void openSendMoneyList() {
        openPayment(PaymentOrder.PaymentType.GIRO_SEND, ContactPickerFragment.newGiroSend());
    }

    public void openRequestMoney() {
        openPayment(PaymentOrder.PaymentType.GIRO_REQUEST, ContactPickerFragment.newGiroRequest());
    }

    public void openEnvioRequest() {
        openPayment(PaymentOrder.PaymentType.ENVIO_REQUEST, ContactPickerFragment.newEnvioRequest());
    }

    public void openMiniCargas() {
        showFlowFragment(TopUpFrag.create(null));
    }

    /**
     * After a top-up recipient was picked: the picker is replaced by the top-up screen for it.
     */
    public void openTopUpOrList() {
        // The pop and the following commit run in the order they were queued, so the picker is
        // gone before the top-up screen opens. pickedKey is null if nothing was picked.
        popBackStack();
        showFlowFragment(TopUpFrag.create(pickedKey));
    }

    public void openPreview(PaymentOrder order) {
        Fragment preview = new PreviewFrag();
        Bundle args = new Bundle();
        // The order travels as a parcelable argument under the PAYMENTSTUB key.
        args.putParcelable("PAYMENTSTUB", order);
        preview.setArguments(args);
        showFlowFragment(preview);
    }

    public void showPaymentConfirm(PaymentOrder order, FragmentManager fragmentManager) {
        SecurityCodeDialog.newInstance(false, false, "Checkout")
                .show(fragmentManager, SecurityCodeDialog.dialogTag());
    }

    /**
     * Sends the order to the transfers endpoint with the security code; a donation has no
     * receiver. On success home shows again with the receipt.
     */
    public void sendPayment(PaymentOrder order, String securityCode, FragmentManager fragmentManager) {
        // Each call generates a new random UUID string for the request.
        disposables.add(RepositoryFactory.getApiQRRepository().payQRCodeThroughTransfersEndpoint(
                order.amount_cents(),
                UUID.randomUUID().toString(),
                order.receiver() == null ? "" : order.receiver().msisdn(),
                isRequest(order) ? "money_request" : order.priceModel().model,
                order.memo() == null ? "" : order.memo(),
                UserPreferences.getInstance().getDeviceUid(),
                order.fee_cents(),
                securityCode)
                .subscribe(result -> onPaymentSent(order, result),
                        error -> DialogUtils.showError(this, error, R.string.error_please_try_again)));
    }

    /**
     * Package-private and static, so ReceiptDialog applies the same test; only ENVIO_REQUEST and
     * GIRO_REQUEST count as requests.
     */
    static boolean isRequest(PaymentOrder order) {
        return order.priceModel() == PaymentOrder.PaymentType.ENVIO_REQUEST
                || order.priceModel() == PaymentOrder.PaymentType.GIRO_REQUEST;
    }

    private void onPaymentSent(PaymentOrder order, TransactionResult result) {
        // Clears every pushed screen before the receipt appears.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The receipt gets an order built from this one with the server's transaction id set.
        new ReceiptDialog(this, PaymentOrder.builder(order).transactionId(result.transactionId()).build()).show();
    }

    public void openDonate() {
        showFlowFragment(new DonateListFrag());
    }

    public void openDonateOptions() {
        // Opens the same screen as openDonate.
        openDonate();
    }

    public void showBillPayment(Company company) {
        showFlowFragment(new BillCompanyFrag());
    }

    /**
     * Stores and agents: the server's store page in the web view.
     */
    public void openStoreList(boolean lowBalance) {
        // The URL is built by plain concatenation, with no separator added between the base URL
        // and the path.
        IntentHelper.openWebView(ServerSettings.baseUrl() + "mfs/stores", this);
    }

    public void openLedger(boolean cacheOnly) {
        showFlowFragment(LedgerFrag.create(cacheOnly));
    }

    public void openRemittances() {
        showFlowFragment(new RemittanceFrag());
    }

    public void openQrTransactions() {
        showFlowFragment(new QrPaymentFragment());
    }

    public void openQrChargeFlow() {
        showFlowFragment(new QrChargeFrag());
    }

    public void openQrPaymentConfirmation(QrResult qrResult, double fee) {
        // A null result opens nothing.
        if (qrResult != null) {
            showFlowFragment(QrTransactionPayFragment.Factory.newInstance(qrResult, fee));
        }
    }
}
