/*
 * Drives the app through Robolectric as a user would. until pumps the main looper while background
 * network calls finish. follow and the login helpers step from activity to activity, press types
 * on the DigitKeypad and texts reads the visible labels. call and token reach the wallet server
 * over HTTP as a separate client. Every wait goes through until, so a stuck flow fails with the
 * name of what it awaited after twenty seconds instead of hanging.
 */
package com.dorvetec.tigomoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvetec.onboarding.DigitKeypad;
import com.dorvetec.onboarding.Ids;
import com.dorvetec.tigomoney.ui.SplashActivity;
import com.dorvetec.tigomoney.ui.TermsActivity;
import com.dorvetec.tigomoney.ui.TigoMoneyMessageDialog;
import com.dorvetec.tigomoney.ui.home.HomeActivity;
import com.dorvetec.tigomoney.ui.home.LauncherFrag;
import com.dorvetec.tigomoney.ui.home.PendingFrag;
import com.dorvetec.tigomoney.ui.main.MainActivity;
import com.dorvetec.tigomoney.ui.main.PinEntryFrag;
import com.google.gson.JsonParser;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a person and the phone's system do in a test: wait while the app works, read the screen, open what it starts;
 * and what another customer's phone sends the wallet server.
 */
public final class Phone {

    private Phone() {
    }

    /** Runs the main thread until the condition holds (network answers arrive on other threads meanwhile). */
    public static void until(String what, BooleanSupplier condition) {
        // The deadline is twenty seconds from now. The condition is checked after each idle, so
        // one that is already true returns without sleeping.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // A short pause lets other threads deliver their work before the next round of
                // idling.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a person sees in a window, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown also checks the parents, so a hidden view drops its whole subtree. Empty labels
        // are skipped, and buttons count because they are TextViews.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Opens the activity the given one started, as the system would; null when it started none. */
    public static Activity follow(Activity from) {
        // The started intent is consumed, so a second call on the same activity does not return it
        // again.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents with no explicit component, such as implicit ones, also give null.
        if (next == null || next.getComponent() == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the new activity through create, start and resume, so its views exist
            // when it is returned.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses keys of the DigitKeypad in root: digits, '<' for backspace; then a moment passes (the screen settles). */
    public static void press(View root, String keys) {
        DigitKeypad keypad = root.findViewById(R.id.keyboard);
        for (char key : keys.toCharArray()) {
            if (key == '<') {
                keypad.findViewById(Ids.backspaceId).performClick();
                continue;
            }
            for (int i = 0; i < 10; i++) {
                // Each key is matched by the first character of its label, so key order does not
                // matter; a character that no key shows is skipped without error.
                if (((TextView) keypad.getChildAt(i)).getText().charAt(0) == key) keypad.getChildAt(i).performClick();
            }
        }
        // Advances the main looper's clock by one second, running any work posted with a delay up
        // to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The launcher icon: SplashActivity, then the MainActivity it opens. */
    public static MainActivity launch() {
        // The cast fails if the splash screen started something other than MainActivity.
        return (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The step MainActivity shows. */
    public static Fragment step(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * A user's way in on a new device: launcher, phone number on the keypad, the SMS code read by the app, the PIN,
     * the terms when asked; returns the HomeActivity reached. For a registered account (e.g. 595981000001 / 1234).
     */
    public static Activity loginAs(String msisdn, String pin) {
        MainActivity main = launch();
        View number = step(main).getView();
        // The keypad gets the number without its first four characters, so 595981000001 becomes
        // 81000001.
        press(number, msisdn.substring(4));
        number.findViewById(R.id.continue_button).performClick();
        // the login step follows the "session expired" notice (the user taps OK)
        until("the PIN step", () -> ShadowDialog.getLatestDialog() instanceof TigoMoneyMessageDialog
                && ShadowDialog.getLatestDialog().isShowing() || step(main) instanceof PinEntryFrag);
        // In the condition above, && binds tighter than ||, so either a showing message dialog or
        // the PIN step ends the wait. If the PIN step was not reached, the dialog is showing and
        // its positive button is tapped.
        if (!(step(main) instanceof PinEntryFrag)) {
            ShadowDialog.getLatestDialog().findViewById(R.id.message_positive).performClick();
        }
        View pinScreen = step(main).getView();
        press(pinScreen, pin);
        pinScreen.findViewById(R.id.continue_button).performClick();
        // main is the login screen that home waits on to finish.
        return home(main);
    }

    /** Waits for the login screen to close and opens what it started: home, or the terms (accepted) and then home. */
    public static Activity home(Activity login) {
        until("the login answer", login::isFinishing);
        Activity next = follow(login);
        // Only when login opened the terms screen: it is accepted, waited on until it finishes,
        // and its own next activity is followed.
        if (next instanceof TermsActivity) {
            next.findViewById(R.id.terms_accept).performClick();
            Activity terms = next;
            until("the terms saved", terms::isFinishing);
            next = follow(terms);
        }
        // A null next, when nothing was started, also fails here.
        if (!(next instanceof HomeActivity)) throw new AssertionError("not home: " + next);
        return next;
    }

    /** The screen HomeActivity shows. */
    public static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    /** loginAs, then the pending authorization the app opens first is left for later (Back): the launcher shows. */
    public static HomeActivity homeLeavingPending(String msisdn, String pin) {
        HomeActivity home = (HomeActivity) loginAs(msisdn, pin);
        until("the pending authorization", () -> screen(home) instanceof PendingFrag);
        // Back goes through the dispatcher, so the app's registered back callbacks handle it as
        // they would on a device.
        home.getOnBackPressedDispatcher().onBackPressed();
        until("the launcher", () -> screen(home) instanceof LauncherFrag);
        return home;
    }

    /** Another phone's call to the wallet server, with a body of the given type unless null; the answer (HTTP 200). */
    public static String call(String method, String path, String token, String msisdn, String type, String body)
            throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(FreshProcessApp.server().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The Authorization and Msisdn headers are sent together, and only on calls that have a
        // token; the token request itself sends neither.
        if (token != null) {
            c.setRequestProperty("Authorization", token);
            c.setRequestProperty("Msisdn", msisdn);
        }
        if (body != null) {
            // setDoOutput switches the connection to sending a body, and must come before
            // getOutputStream.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request; any status other than 200 fails the test, with the
        // path as the message.
        assertEquals(path, 200, c.getResponseCode());
        return read(c.getInputStream());
    }

    /** Another phone's session token ("POST token" with its PIN). */
    public static String token(String msisdn, String pin) throws IOException {
        // The form values are joined without URL encoding, so they must contain nothing that needs
        // it. The answer is JSON whose string field token is returned.
        String answer = call("POST", "token", null, null, "application/x-www-form-urlencoded", "msisdn=" + msisdn + "&pin=" + pin);
        return JsonParser.parseString(answer).getAsJsonObject().get("token").getAsString();
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the end of the stream, when read returns -1. The bytes are decoded only at
        // the end, so a UTF-8 character split between two reads stays whole.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
