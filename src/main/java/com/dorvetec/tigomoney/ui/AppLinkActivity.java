/*
 * Turns an incoming app link into a MainActivity start. The link's tigoid and challenge parameters
 * go to the status repository, the number in the reply is stored in UserSession, and the reply's
 * status type picks the MainActivity status. The subscription sits in the inherited disposables,
 * so it is disposed if the activity is destroyed before the reply arrives. A failed request shows
 * an error dialog and leaves this activity open.
 */
package com.dorvetec.tigomoney.ui;

import android.net.Uri;
import android.os.Bundle;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.domain.model.MsisdnStatus;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.ui.main.MainActivity;

/**
 * Receives the Tigo ID app link (query parameters tigoid and challenge), asks for the account
 * status by Tigo ID and continues in MainActivity with the matching status.
 */
public class AppLinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        disposables.add(RepositoryFactory.getMsisdnStatusRepository()
                .getMsisdnStatusByTigoId(link.getQueryParameter("tigoid"), link.getQueryParameter("challenge"))
                .subscribe(this::onStatus,
                        error -> DialogUtils.showError(this, error, R.string.error_backend_error)));
    }

    /**
     * Stores the number in the session before the next screen is started.
     */
    private void onStatus(MsisdnStatus status) {
        UserSession.setMsisdn(status.getMsisdn());
        MainActivity.Status next;
        // REGISTERED and TEMPORARY_PIN both lead to VERIFYACCT. Any type not listed here,
        // including any added to the enum later, falls back to SMSVERIFY.
        switch (status.getStatusType()) {
            case REGISTERED:
            case TEMPORARY_PIN:
                next = MainActivity.Status.VERIFYACCT;
                break;
            case UNREGISTERED:
                next = MainActivity.Status.FULLREGISTER;
                break;
            case ADHOC:
                next = MainActivity.Status.ADHOC;
                break;
            case JUVO_UNREGISTERED:
                next = MainActivity.Status.JUVOREGISTER;
                break;
            default:
                next = MainActivity.Status.SMSVERIFY;
                break;
        }
        startActivity(MainActivity.newIntent(this, next));
        // Finishing removes this activity from the back stack, so Back from MainActivity does not
        // return to it.
        finish();
    }
}
