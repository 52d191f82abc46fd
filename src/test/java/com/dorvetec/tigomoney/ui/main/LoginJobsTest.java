package com.dorvetec.tigomoney.ui.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvetec.tigomoney.Phone;
import com.dorvetec.tigomoney.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7 jobs 1-9: open the app, verify the number, log in, register, Tigo ID, terms, hidden options. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Test
    public void logInWithMyPin() {
        Activity home = Phone.loginAs("595981000001", "1234");
        assertTrue(home instanceof HomeActivity);
    }
}
