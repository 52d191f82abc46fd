/*
 * Launches the splash activity under Robolectric through its full lifecycle and follows each
 * activity it opens until none is left. It then prints the local wallet server's base URL, the
 * last activity's class name and every text in that activity's view tree.
 */
package com.dorvetec.tigomoney;

import android.app.Activity;

import com.dorvetec.tigomoney.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): launches the app as a phone does, with the wallet
 * replacement server on this machine, and prints the first screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Phone.follow gives the activity the current one opened, or null; the loop stops at null,
        // so screen ends as the last activity reached.
        for (Activity next = Phone.follow(screen); next != null; next = Phone.follow(screen)) screen = next;
        Phone.until("the first screen", () -> true);
        System.out.println("Wallet server: " + FreshProcessApp.server().baseUrl());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Phone.texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
    }
}
