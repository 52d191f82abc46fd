/*
 * Drives the home screen's jobs end to end under Robolectric. Each test logs ANA in through
 * home(), taps views by id, and waits with Phone.until for the screen or dialog that follows. It
 * then checks both the texts on screen and the wallet server's state, such as balances and PINs.
 * The QR tests chain helpers: carlosQr gets CARLOS's code page from the server and saves its PNG,
 * pickSource and scanWithCamera feed that image to the QR screen, payScreen waits for the payment
 * screen, and confirm ends with the SMS security code and returns the receipt. pageOf and qrOf
 * turn what a web view would show into the decoded JSON of its QR code.
 */
package com.dorvetec.tigomoney.ui.home;

import static com.dorvetec.tigomoney.FreshProcessApp.server;
import static com.dorvetec.tigomoney.Phone.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvetec.tigomoney.Phone;
import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.ui.LivePreviewActivity;
import com.dorvetec.tigomoney.ui.WebViewActivity;
import com.dorvetec.tigomoney.ui.main.MainActivity;
import com.dorvetec.tigomoney.ui.main.PinEntryFrag;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import device.FileCamera;

/** More jobs of the home screen (stores, cash-in, PIN, remittances, QR codes), run as a user runs them, against the wallet server. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * Account numbers of the two test users; the QR payload for ANA carries 0981000001, which the
     * tests compare against directly.
     */
    private static final String ANA = "595981000001";
    private static final String CARLOS = "595981000002";

    /** Ana logged in; her pending authorization opens first and she leaves it for later (Back). */
    private static HomeActivity home() {
        // PIN 1234 is ANA's current PIN on a fresh server, and the PIN change test types it as the
        // current PIN.
        return Phone.homeLeavingPending(ANA, "1234");
    }

    /** Taps a tile (or button) of the current screen and waits for the screen it opens. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T open(HomeActivity home, int id, Class<T> screen) {
        // The click goes to the fragment now on screen, so id must belong to that screen's view.
        screen(home).getView().findViewById(id).performClick();
        // The wait needs both the right class and a created view, because a fragment can be
        // current before its view exists; the isInstance check also covers the unchecked cast
        // below.
        Phone.until(screen.getSimpleName(), () -> screen.isInstance(screen(home)) && screen(home).getView() != null);
        return (T) screen(home);
    }

    /**
     * Runs after every test so an image given to FileCamera by scanWithCamera through its static
     * setter does not carry into the next test.
     */
    @After
    public void noCameraImage() {
        FileCamera.setImage(null);
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty list, not null, when no dialog was shown or the latest one is gone, so
        // callers can poll with contains() inside Phone.until without a null check.
        return d == null || !d.isShowing() ? new ArrayList<>() : Phone.texts(d.getWindow().getDecorView());
    }

    /** Carlos's code as his phone shows it (a charge when the body has an amount), saved as a PNG. */
    private static File carlosQr(String json) throws IOException {
        // Logs CARLOS in with PIN 4321 for a token and posts the JSON body as him; the reply is an
        // HTML page whose embedded PNG pngOf extracts.
        String html = Phone.call("POST", "mfs/qr/personal_codes", Phone.token(CARLOS, "4321"), CARLOS, "application/json", json);
        // A file is needed because the camera takes a path and the gallery result takes a file
        // URI, not bytes.
        File png = File.createTempFile("code", ".png");
        Files.write(png.toPath(), pngOf(html));
        return png;
    }

    /** Taps "pay" on the QR screen and picks a source in its dialog: 0 camera, 1 gallery. */
    private static ShadowActivity.IntentForResult pickSource(HomeActivity home, View qr, int which) {
        qr.findViewById(R.id.btn_qr_pay).performClick();
        Phone.until("the source dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** The camera sees the code: the live preview reads it and returns it to the QR screen. */
    private static void scanWithCamera(HomeActivity home, View qr, File png) {
        // Set before the camera is chosen, so the live preview built below frames this file.
        FileCamera.setImage(png.getPath());
        ShadowActivity.IntentForResult camera = pickSource(home, qr, 0);
        // Robolectric does not start the requested activity itself; the test builds the preview
        // from the recorded intent and takes it through setup.
        Activity preview = Robolectric.buildActivity(LivePreviewActivity.class, camera.intent).setup().get();
        // The preview finishes once it has read a code, so by then its result code and result
        // intent are set.
        Phone.until("the code read", preview::isFinishing);
        // Hands the preview's result back to home as the system would deliver it for that request.
        shadowOf(home).receiveResult(camera.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    private static QrTransactionPayFragment payScreen(HomeActivity home) {
        Phone.until("the payment screen", () -> screen(home) instanceof QrTransactionPayFragment && screen(home).getView() != null);
        return (QrTransactionPayFragment) screen(home);
    }

    /** Optionally taps Pay, then confirms with the security code the SMS brings; returns the receipt's texts. */
    private static List<String> confirm(Fragment screen, boolean tapPay) {
        // With tapPay false the caller has already tapped Pay, as in the gallery test, where an
        // amount is typed first.
        if (tapPay) screen.getView().findViewById(R.id.pay_button).performClick();
        // Waits until the security-code dialog, a child fragment found by its tag, has all 6
        // digits in its field; confirming earlier would send a partial code.
        Phone.until("the security code", () -> {
            Fragment d = screen.getChildFragmentManager().findFragmentByTag(SecurityCodeDialog.dialogTag());
            return d != null && d.getView() != null
                    && ((EditText) d.getView().findViewById(R.id.security_code_field)).length() == 6;
        });
        screen.getChildFragmentManager().findFragmentByTag(SecurityCodeDialog.dialogTag()).getView()
                .findViewById(R.id.security_code_confirm).performClick();
        // The receipt is a plain dialog rather than a fragment, so it is found through
        // ShadowDialog.
        Phone.until("the receipt", () -> ShadowDialog.getLatestDialog() instanceof ReceiptDialog);
        return Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static TextView find(View root, String text) {
        // Depth-first search for the first TextView whose whole text equals text; returns null
        // when none matches, which lets callers wait inside Phone.until for a row to appear.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row holding a view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // Climbs parents until the one whose parent is the RecyclerView, which is the row item; v
        // must lie inside a RecyclerView.
        return v;
    }

    private static List<EditText> inputs(View root) {
        List<EditText> out = new ArrayList<>();
        // Only EditTexts that are shown are collected, in layout order, so the remittance test can
        // count the visible fields and fill them by index.
        if (root instanceof EditText && root.isShown()) out.add((EditText) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(inputs(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** What the web view shows: Robolectric has no web engine, so the test asks its client for the page, as one would. */
    private static String pageOf(WebView web) throws IOException {
        String url = shadowOf(web).getLastLoadedUrl();
        // Checks what the QR screen loaded and makes sure the request built below asks for that
        // page.
        assertEquals(server().baseUrl() + "mfs/qr/personal_codes", url);
        // Builds the request a web engine would pass for a main-frame GET of the loaded URL, with
        // no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The page is the body of the client's shouldInterceptRequest response, so the app's own
        // client must answer this URL; Phone.read turns its stream into the HTML.
        return Phone.read(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request).getData());
    }

    /** The PNG of the QR code in a page. */
    private static byte[] pngOf(String html) {
        // Captures the base64 payload of the first PNG data URI in the page; the group stops at
        // the closing quote of the attribute.
        Matcher m = Pattern.compile("data:image/png;base64,([^\"]+)").matcher(html);
        // Fails with the whole page as its message when no image is embedded.
        assertTrue(html, m.find());
        return Base64.getDecoder().decode(m.group(1));
    }

    /** The QR code of a page, read as a phone's scanner reads it. */
    private static Map<?, ?> qrOf(String html) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(pngOf(html)));
        // Copies the ARGB pixels row by row, with stride equal to the width, for ZXing's luminance
        // source.
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
        // The decoded text is JSON, and Gson parses it into a Map where numbers come back as
        // Double, hence 0.0 and 500000.0 in the assertions.
        return new Gson().fromJson(text, Map.class);
    }

    @Test
    public void findStoreOrAgent() {
        HomeActivity home = home();
        screen(home).getView().findViewById(R.id.home_launcher_locales_ic).performClick();
        // The stores tile opens a WebViewActivity; only its loaded URL is checked, since no page
        // renders here.
        Activity stores = Phone.follow(home);
        assertTrue(stores instanceof WebViewActivity);
        String url = shadowOf((WebView) stores.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(server().baseUrl() + "mfs/stores", url);
    }

    @Test
    public void addMoneyOpensTheCashInLink() {
        HomeActivity home = home();
        screen(home).getView().findViewById(R.id.llt_cash_in).performClick();
        // The cash-in tile starts an ACTION_VIEW intent for the server's cash-in URL, so the test
        // reads the started intent rather than following an activity.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(server().baseUrl() + "mfs/cashin"), link.getData());
    }

    @Test
    public void changePinThenLoginAsksForTheNewOne() {
        HomeActivity home = home();
        // Menu item 0 of home opens the PIN change screen.
        shadowOf(home).clickMenuItem(0);
        Activity change = Phone.follow(home);
        ((EditText) change.findViewById(R.id.current_pin)).setText("1234");
        ((EditText) change.findViewById(R.id.new_pin)).setText("5678");
        ((EditText) change.findViewById(R.id.confirm_pin)).setText("5678");
        change.findViewById(R.id.change_pin_button).performClick();
        // The change screen starts its next activity only after the server has taken the change.
        Phone.until("the PIN changed", () -> shadowOf(change).peekNextStartedActivity() != null);
        assertTrue(server().hasPin(ANA, "5678"));
        assertTrue(!server().hasPin(ANA, "1234"));
        // back at the PIN step (no "session expired" notice): the old PIN is refused, the new one opens home
        MainActivity main = (MainActivity) Phone.follow(change);
        View pin = Phone.step(main).getView();
        assertTrue(Phone.step(main) instanceof PinEntryFrag);
        Phone.press(pin, "1234");
        pin.findViewById(R.id.continue_button).performClick();
        // dialogTexts stays empty until the refusal shows, so the wait ends only on that text.
        Phone.until("the refusal", () -> dialogTexts().contains("PIN incorrecto"));
        ShadowDialog.getLatestDialog().dismiss();
        // The four < keys take back the four digits of 1234 before 5678 is typed.
        Phone.press(pin, "<<<<5678");
        pin.findViewById(R.id.continue_button).performClick();
        Phone.until("home", main::isFinishing);
        assertTrue(Phone.follow(main) instanceof HomeActivity);
    }

    @Test
    public void collectRemittanceWithKyc() {
        HomeActivity home = home();
        // The remittance fragment's view is the root that find, row and inputs search below.
        View list = open(home, R.id.home_launcher_remittance_ic, RemittanceFrag.class).getView();
        Phone.until("the providers", () -> find(list, "MoneyGram") != null);
        row(find(list, "MoneyGram")).performClick();
        // The choice counts as made only when that row's radio button is checked.
        Phone.until("MoneyGram chosen", () -> ((RadioButton) row(find(list, "MoneyGram")).findViewById(R.id.selected)).isChecked());
        // At this point the first visible field is the provider's reference number.
        inputs(list).get(0).setText("MG12345678");
        list.findViewById(R.id.remittance_continue).performClick();
        // Ana's KYC level 1 is too low for a claim: the screen asks for her data
        Phone.until("the KYC form", () -> inputs(list).size() == 3);
        // The KYC form has exactly three visible fields, filled in layout order.
        inputs(list).get(0).setText("2030-05-31");
        inputs(list).get(1).setText("Palma 123");
        inputs(list).get(2).setText("Asunción");
        list.findViewById(R.id.remittance_continue).performClick();
        // The summary is recognised by the provider's name shown again in the list.
        Phone.until("the order summary", () -> find(list, "MoneyGram") != null);
        assertTrue(Phone.texts(list).toString(), Phone.texts(list).stream().anyMatch(t -> t.contains("Juan")));
        list.findViewById(R.id.remittance_continue).performClick();
        Phone.until("the claim", () -> ShadowDialog.getLatestDialog() != null
                && Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.remittance_done)));
        // ANA starts at 50_000_000 and the claim adds 100_000_000 in full, so no fee is taken from
        // it.
        assertEquals(50_000_000L + 100_000_000L, server().balance(ANA));
    }

    @Test
    public void showAndShareMyQrCode() throws Exception {
        HomeActivity home = home();
        View qr = open(home, R.id.home_launcher_qr_transaction_ic, QrPaymentFragment.class).getView();
        // The QR screen shows ANA's initials next to the code.
        assertEquals("AB", ((TextView) qr.findViewById(R.id.tvwInitials)).getText().toString());
        WebView web = qr.findViewById(R.id.webQR);
        // The personal code holds ANA's account, the default reason and an amount of 0.0, which
        // means no fixed amount.
        Map<?, ?> code = qrOf(pageOf(web));
        assertEquals("0981000001", code.get("account"));
        assertEquals("Código QR personal", code.get("reason"));
        assertEquals(0.0, code.get("amount"));

        // Sharing sends the code as a JPEG through the app's own content provider authority.
        qr.findViewById(R.id.personal_qr_send_btn).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dorvetec.tigomoney.provider", image.getAuthority());
        // Decoding the stream proves the shared URI resolves to a real image.
        assertTrue(BitmapFactory.decodeStream(home.getContentResolver().openInputStream(image)) != null);
    }

    @Test
    public void chargeWithQrCode() throws Exception {
        HomeActivity home = home();
        open(home, R.id.home_launcher_qr_transaction_ic, QrPaymentFragment.class);
        // The charge screen is reached from the QR screen, so the QR screen must be opened first.
        View charge = open(home, R.id.btn_qr_charge, QrChargeFrag.class).getView();
        ((EditText) charge.findViewById(R.id.qr_charge_amount)).setText("5000");
        ((EditText) charge.findViewById(R.id.qr_charge_reason)).setText("Empanadas");
        charge.findViewById(R.id.qr_charge_button).performClick();
        Map<?, ?> code = qrOf(pageOf(charge.findViewById(R.id.qr_charge_web)));
        assertEquals("0981000001", code.get("account"));
        assertEquals("Empanadas", code.get("reason"));
        // The typed 5000 becomes 500000.0 in the code because amounts travel in hundredths: 5000 ×
        // 100 = 500000.
        assertEquals(500_000.0, code.get("amount"));
        // Carlos scans it and pays: the charge reaches Ana
        Phone.call("POST", "qr/process", Phone.token(CARLOS, "4321"), CARLOS, "application/x-www-form-urlencoded",
                "qr_id=" + code.get("qr_id") + "&amount=500000");
        // CARLOS pays by posting the code's qr_id with the same amount, and ANA's balance rises by
        // exactly 500_000.
        assertEquals(50_000_000L + 500_000L, server().balance(ANA));
    }

    @Test
    public void payByScanningQrWithTheCamera() throws Exception {
        HomeActivity home = home();
        // A charge of 2500000 hundredths, which the pay screen shows as ₲25.000 with a ₲125 fee.
        File png = carlosQr("{\"amount\":\"2500000\",\"reason\":\"Almuerzo\"}");
        View qr = open(home, R.id.home_launcher_qr_transaction_ic, QrPaymentFragment.class).getView();
        scanWithCamera(home, qr, png);
        QrTransactionPayFragment pay = payScreen(home);
        assertTrue(Phone.texts(pay.getView()).containsAll(Arrays.asList("Carlos Giménez", "Almuerzo", "₲25.000", "₲125")));
        List<String> receipt = confirm(pay, true);
        assertTrue(receipt.toString(), receipt.containsAll(Arrays.asList("Carlos Giménez", "₲25.000", "₲125", "₲25.125")));
        // Worked: 50_000_000 − 2_500_000 − 12_500 = 47_487_500 for ANA, where the fee is 0.5% of
        // 2_500_000. CARLOS receives the amount without the fee.
        assertEquals(50_000_000L - 2_500_000L - 12_500L, server().balance(ANA));
        assertEquals(800_000L + 2_500_000L, server().balance(CARLOS));
    }

    @Test
    public void payQrFromGalleryImage() throws Exception {
        HomeActivity home = home();
        // An empty body gives a personal code with no amount.
        File png = carlosQr("{}");
        View qr = open(home, R.id.home_launcher_qr_transaction_ic, QrPaymentFragment.class).getView();
        ShadowActivity.IntentForResult gallery = pickSource(home, qr, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Answers the ACTION_GET_CONTENT request with RESULT_OK and the PNG's file URI as the
        // chosen image.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        QrTransactionPayFragment pay = payScreen(home);
        assertTrue(Phone.texts(pay.getView()).contains("Carlos Giménez"));
        // Carlos's personal code has no amount: Ana types it, the fee follows, then the code
        ((EditText) pay.getView().findViewById(R.id.edtAmount)).setText("10000");
        pay.getView().findViewById(R.id.pay_button).performClick();
        List<String> receipt = confirm(pay, false);
        assertTrue(receipt.toString(), receipt.containsAll(Arrays.asList("₲10.000", "₲50", "₲10.050")));
        // ₲10.000 is 1_000_000 in hundredths, and the fee is 0.5% of it: 5_000, shown as ₲50, for
        // a total of ₲10.050.
        assertEquals(50_000_000L - 1_000_000L - 5_000L, server().balance(ANA));
        assertEquals(800_000L + 1_000_000L, server().balance(CARLOS));
    }

    @Test
    public void expiredQrIsRefused() throws Exception {
        HomeActivity home = home();
        // Same charge as in the camera test, but with an expiration date in the past, so the scan
        // must be refused.
        File png = carlosQr("{\"amount\":\"2500000\",\"reason\":\"Almuerzo\",\"expiration_date\":\"2020-01-01\"}");
        View qr = open(home, R.id.home_launcher_qr_transaction_ic, QrPaymentFragment.class).getView();
        scanWithCamera(home, qr, png);
        Phone.until("the refusal", () -> dialogTexts().contains(home.getString(R.string.invalid_expiration_date_qr_code)));
        // After the refusal the app stays on the QR screen and nothing is debited.
        assertTrue(screen(home) instanceof QrPaymentFragment);
        assertEquals(50_000_000L, server().balance(ANA));

        // the phone is turned: the QR screen comes back
        ActivityController<?> turned = ReflectionHelpers.getField(shadowOf(home), "controller");
        turned.recreate();
        // After recreate the controller holds a new HomeActivity, so the screen is read from
        // turned.get() and not from home.
        assertTrue(screen((HomeActivity) turned.get()) instanceof QrPaymentFragment);
    }
}
