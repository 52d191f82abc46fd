/*
 * Routes at launch and finishes at once, so it never stays in the back stack.
 */
package com.dorvetec.tigomoney.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.helpers.EventLogger;
import com.dorvetec.tigomoney.ui.main.MainActivity;

/**
 * The launcher. A device with a stored session or number goes to MainActivity's stored-session
 * path; a new device starts at phone-number verification.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A session or a stored number is enough to take the plain intent, which carries no status
        // and leaves MainActivity to decide. Only a device with neither goes to SMSVERIFY.
        boolean returning = EventLogger.hasActiveSession() || UserSession.hasMsisdn();
        startActivity(returning ? new Intent(this, MainActivity.class)
                : MainActivity.newIntent(this, MainActivity.Status.SMSVERIFY));
        finish();
    }
}
