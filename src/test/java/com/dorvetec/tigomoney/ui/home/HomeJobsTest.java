package com.dorvetec.tigomoney.ui.home;

import static com.dorvetec.tigomoney.FreshProcessApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.Phone;
import com.dorvetec.tigomoney.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 10-17 of the home screen, run as a user runs them after logging in, against the wallet server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final String ANA = "595981000001";
    private static final String CARLOS = "595981000002";

    private static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Another customer's phone: logs in with its PIN and sends an envío to the number. */
    private static void anotherPhoneSends(String from, String pin, String to, long cents) throws IOException {
        String token = JsonParser.parseString(post("token", null, "msisdn=" + from + "&pin=" + pin))
                .getAsJsonObject().get("token").getAsString();
        post("transfers", token + "\n" + from, "amount_cents=" + cents + "&account=" + to + "&price_model=money_send");
    }

    private static String post(String path, String session, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (session != null) {
            c.setRequestProperty("Authorization", session.split("\n")[0]);
            c.setRequestProperty("Msisdn", session.split("\n")[1]);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void balanceRefreshAndLowBalanceBanner() throws IOException {
        HomeActivity home = (HomeActivity) Phone.loginAs(CARLOS, "4321");
        View launcher = screen(home).getView();
        Phone.until("the balance", () -> text(launcher, R.id.balance_text).equals("₲8.000"));
        assertTrue(launcher.findViewById(R.id.home_balance_banner).isShown());

        anotherPhoneSends(ANA, "1234", CARLOS, 2_000_000);
        launcher.findViewById(R.id.refresh_imgbutton).performClick();
        Phone.until("the new balance", () -> text(launcher, R.id.balance_text).equals("₲28.000"));
        assertEquals(2_800_000, server().balance(CARLOS));
        assertTrue(!launcher.findViewById(R.id.home_balance_banner).isShown());
        System.out.println(Phone.texts(launcher));
    }

    @Test
    public void explore() {
        HomeActivity home = (HomeActivity) Phone.loginAs(ANA, "1234");
        Phone.until("x", () -> false == true || System.currentTimeMillis() < 0 || screen(home) instanceof PendingFrag);
        System.out.println("SCREEN " + screen(home) + " " + Phone.texts(screen(home).getView()));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
    }
}
