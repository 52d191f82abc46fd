/*
 * Hosts a step-by-step flow of fragments in R.id.main_content and decides on start which flow to
 * run: a status passed in the intent, an active session, a stored msisdn that needs a token
 * refresh, or a logout. setStatus records the flow Status, builds the argument Bundle and asks the
 * shared FlowNavigator for the next step. showStep then pushes that step's fragment onto the back
 * stack, tagged with the step id, so popStep and goBack can unwind to it. PIN fragments call
 * submitPin, which sends a registration or token request and routes the result through
 * handleLoginResponse or handleLoginError. Success leads to startHome. The status is saved with
 * the instance state and put back into the intent extra in onCreate, so onStart replays it through
 * setStatus.
 */
package com.dorvetec.tigomoney.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.model.FeeRepository;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.login.AuthRepository;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.domain.model.MsisdnStatus;
import com.dorvetec.tigomoney.helpers.AppComponent;
import com.dorvetec.tigomoney.helpers.AppConfig;
import com.dorvetec.tigomoney.helpers.AppLinks;
import com.dorvetec.tigomoney.helpers.CarrierAuthStore;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.DeviceUtils;
import com.dorvetec.tigomoney.helpers.ErrorHandler;
import com.dorvetec.tigomoney.helpers.EventLogger;
import com.dorvetec.tigomoney.helpers.Logout;
import com.dorvetec.tigomoney.helpers.ResumeLogger;
import com.dorvetec.tigomoney.helpers.StringUtils;
import com.dorvetec.tigomoney.helpers.TrackerProvider;
import com.dorvetec.tigomoney.helpers.UserPreferences;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.helpers.navigation.FlowNavigator;
import com.dorvetec.tigomoney.receiver.SmsReceiver;
import com.dorvetec.tigomoney.ui.BaseActivity;
import com.dorvetec.tigomoney.ui.DialogUtils;
import com.dorvetec.tigomoney.ui.SplashActivity;
import com.dorvetec.tigomoney.ui.TermsActivity;
import com.dorvetec.tigomoney.ui.TigoMoneyMessageDialog;
import com.dorvetec.tigomoney.ui.home.HomeActivity;
import com.mobileapptracker.MobileAppTracker;
import timber.log.Timber;

/**
 * MainActivity drives the login, registration and SMS verification flows.
 */
public class MainActivity extends BaseActivity {

    /**
     * Used only for the "Account creation start" event that setStatus sends for the registration
     * flows.
     */
    final EventTracker eventTracker = TrackerProvider.getTracker();
    @BindView(R.id.main_splash_pbar)
    ProgressBar mSplashProgressBar;
    // track the status from the flow
    private Status status;
    /**
     * Taken from UserSession in onStart or from the status result. It goes with every auth request
     * and analytics event, so it must be set before submitPin runs.
     */
    private String msisdn;
    /**
     * Written only on the JUVOREGISTER path of submitPin.
     */
    private String pin;
    /**
     * Starts false. It is read only in onStart, where, for SMSVERIFY, true restarts the app from
     * SplashActivity.
     */
    private boolean needsSplash = false;
    /**
     * This is the cursor that every step move updates. popStep, showStep and resetFlow keep it in
     * line with the fragment back stack.
     */
    private final FlowNavigator flowNavigator =
            AppComponent.getInstance().getNavigation().getFlowNavigator();
    /**
     * Assigned in onCreate. submitPin, startHome and handleLoginResponse read it, so they depend
     * on onCreate having run first.
     */
    private UserPreferences userSession;
    private final AuthRepository authRepository = RepositoryFactory.getAuthRepository();

    /**
     * Unregistered in onDestroy only when it is non-null.
     */
    private SmsReceiver receiver = null;

    @BindView(R.id.main_content)
    ViewGroup contentRoot;

    /**
     * Carries the status under the same extra key that onStart reads and that onCreate fills from
     * saved state.
     */
    public static Intent newIntent(Activity activity, Status status) {
        return new Intent(activity, MainActivity.class)
                .putExtra("com.dorvetec.tigomoney.KEY_STATUS", status);
    }

    /**
     * With flags 0, popBackStackImmediate removes the entries above the one named with this step's
     * id, so that step's fragment is on top again. If no entry has that tag, nothing is popped,
     * but the navigator cursor still moves.
     */
    public FlowNavigator.FlowStep popStep(FlowNavigator.FlowStep nextFlowStep) {
        final String tag = String.valueOf(nextFlowStep.getId());
        getSupportFragmentManager().popBackStackImmediate(tag, 0);
        flowNavigator.setCurrentStep(nextFlowStep);
        return nextFlowStep;
    }

    /**
     * The cursor is set before the transaction. The back stack entry is named with the step id,
     * which is what popStep later searches for. commit is asynchronous, so currentFragment can
     * still return the old fragment until the transaction runs.
     */
    void showStep(FlowNavigator.FlowStep flowStep, Bundle args) {
        flowNavigator.setCurrentStep(flowStep);
        Fragment fragment = flowStep.createFragment();
        fragment.setArguments(args);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_content, fragment);
        tx.addToBackStack(String.valueOf(flowStep.getId()));
        tx.commit();
    }

    /**
     * An expired session logs the user out before any request is made. Otherwise the current
     * status picks either the registration call or the token call.
     */
    protected void submitPin(final Button button) {
        if (DeviceUtils.isSessionExpired()) {
            EventLogger.logEvent(this, "session expiration");
            Logout.start(this);
            return;
        }

        // The fragment showing in main_content is the one the callbacks refresh or advance.
        final BaseMainFragment fragment = currentFragment();

        // Only JUVOREGISTER, VERIFYACCT and LOGGEDIN_VERIFYPIN send a request. Any other status
        // does nothing here.
        switch (status) {
            case JUVOREGISTER:
                // isInputComplete is true only when all four digits are in. A shorter PIN gets an error
                // dialog and no request is made.
                if (!fragment.isInputComplete()) {
                    DialogUtils.showDialog(MainActivity.this,
                            R.string.error_dialog_title,
                            R.string.error_invalid_pin);
                    fragment.refresh();
                    return;
                }

                String pin = fragment.getFieldValue();
                this.pin = pin;

                // Sends the msisdn, the PIN, the stored auth token and its expiry, and the
                // lowercased status name, for example "juvoregister". The subscription is held in
                // disposables.
                disposables.add(authRepository.registerJuvoUser(
                        msisdn,
                        pin,
                        userSession.getTigoIDAuthToken(),
                        userSession.getTigoIdAuthTokenExpiresIn(),
                        status.name().toLowerCase())
                        .subscribe(
                                response -> onRegisterSuccess(fragment, response),
                                error -> onRegisterError(fragment, error)));
                break;
            case VERIFYACCT:
            case LOGGEDIN_VERIFYPIN:
                // Same four-digit check as the registration branch: an incomplete PIN shows a
                // dialog and refreshes the fragment.
                if (!fragment.isInputComplete()) {
                    DialogUtils.showDialog(MainActivity.this,
                            R.string.error_dialog_title,
                            R.string.error_invalid_pin);
                    fragment.refresh();
                    return;
                }

                String loginPin = fragment.getFieldValue();
                // The status goes lowercased, for example "verifyacct" or "loggedin_verifypin".
                // Success and failure use the same handling as registration.
                disposables.add(authRepository.token(loginPin, msisdn, status.name().toLowerCase())
                        .subscribe(
                                response -> onVerifySuccess(fragment, response),
                                error ->  onPinVerifyError(fragment, error)));
                break;
        }
    }

    /**
     * Finishes the activity when the back stack is empty or the current step has no previous step.
     * Otherwise it pops back to the previous step's entry.
     */
    public void goBack() {

        final FlowNavigator.FlowStep prevFlowStep = currentStep().getPrevious();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || prevFlowStep == null) {
            finish();
            return;
        }

        popStep(prevFlowStep);
    }

    /**
     * The field is updated before any branch, so even the early returns leave the new status in
     * place.
     */
    void setStatus(Status status) {
        Timber.d("MainActivity.setStatus %s", status);
        this.status = status;
        // the expired session dialog is shown only for the login flows
        boolean showExpiredDialog = true;

        final Bundle args = new Bundle();
        FlowNavigator.FlowStep nextFlowStep;

        switch (status) {
            // Clears the back stack and the navigator cursor, then starts over from the
            // navigator's start step. The msisdn is passed only when one is known.
            case SMSVERIFY:
                if (msisdn != null)
                    args.putString("ARG_MSISDN", msisdn);
                resetFlow();
                nextFlowStep = flowNavigator.getStartStep();
                showExpiredDialog = false;
                break;

            case FULLREGISTER:
            case ADHOC: {
                // If the current step refuses to proceed, nothing is shown, but status has already
                // changed.
                if (!flowNavigator.getCurrentStep().canProceed()) {
                    return;
                }

                args.putAll(RegAcctKycFrag.newArgs(status, msisdn));
                // The next step is chosen by the registration_flow id from the current step.
                nextFlowStep = flowNavigator.getCurrentStep().getNextStep(R.id.registration_flow);

                EventTracker.EventBuilder builder = eventTracker.newEvent("Account creation start");
                builder.putProperty("msisdn", msisdn);
                builder.send();
                showExpiredDialog = false;
                break;
            }
            case JUVOREGISTER:
            case VERIFYACCT:
            // The login statuses keep showExpiredDialog true. Unless FROM_LOGIN is set, the user
            // sees the expired session dialog before the PIN step.
            case LOGGEDIN_VERIFYPIN: {
                MainArgs.ArgsBuilder mainArgsBuilder = new MainArgs.ArgsBuilder();
                mainArgsBuilder.withStatus(status);
                mainArgsBuilder.withMsisdn(msisdn);
                args.putAll(mainArgsBuilder.build());

                nextFlowStep = flowNavigator.getCurrentStep().getNextStep(R.id.login_flow);
                break;
            }
            // TEMPORARY_PIN and any other status show no step.
            default:
                return;
        }

        boolean fromLogin = getIntent().getBooleanExtra("com.dorvetec.tigomoney.FROM_LOGIN", false);
        // Example: LOGGEDIN_VERIFYPIN with FROM_LOGIN false opens the dialog. The splash progress
        // stays visible and the step appears only when the dialog is dismissed.
        if (!showExpiredDialog || fromLogin) {
            mSplashProgressBar.setVisibility(View.GONE);
            showStep(nextFlowStep, args);
        } else {
            TigoMoneyMessageDialog dialog = new TigoMoneyMessageDialog(this);
            dialog.setCallback(new DialogCallback() {
                @Override
                public void onButtonClick(int requestCode) {
                }

                @Override
                public void onDismissed() {
                    mSplashProgressBar.setVisibility(View.GONE);
                    showStep(nextFlowStep, args);
                }
            });
            dialog.show();
            dialog.applyStyle();
            dialog.setIcon(R.drawable.ic_error_sign);
            dialog.setContent(
                    "",
                    getString(R.string.ok),
                    "",
                    getString(R.string.expired_session_body),
                    0
            );
        }

        // The flag is consumed once, so a later login setStatus on the same intent, such as after
        // a token refresh, shows the dialog.
        getIntent().putExtra("com.dorvetec.tigomoney.FROM_LOGIN", false);
    }

    /**
     * Passing null skips the registration branch of startHome, so the terms check decides the
     * target.
     */
    final void goHome() {
        startHome(null);
    }

    /**
     * Starts HomeActivity, or TermsActivity when the terms still have to be accepted,
     * and finishes this activity.
     */
    final void startHome(Status status) {
        AppLinks.prepare();

        final Intent intent;
        // The registration statuses go straight to home. The terms update is sent without waiting,
        // and its errors are swallowed.
        if (Status.FULLREGISTER == status || Status.ADHOC == status) {
            FeeRepository.updateUserTerms().ignoreElements().onErrorComplete().subscribe();
            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (userSession.hasAcceptedTerms() || Config.skipsTerms()) {
            Timber.i("MainActivity.startHome user has previously accepted terms");
            intent = new Intent(MainActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(MainActivity.this, TermsActivity.class);
        }

        // The current extras are forwarded with the status entry set to null.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.putSerializable("com.dorvetec.tigomoney.KEY_STATUS", null);
            intent.putExtras(extras);
        }

        // The new task flags clear the existing task, so back from home does not return here, and
        // finish closes this activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Moves the cursor to the first step and pops every back stack entry. The pop is asynchronous,
     * so fragments go after this returns.
     */
    void resetFlow() {
        flowNavigator.setCurrentStep(flowNavigator.getCurrentStep().getFirstStep());
        //Remove all the fragments from the back stack
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    final BaseMainFragment currentFragment() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Returns null when main_content is empty or holds a fragment of another type.
        return (fragment instanceof BaseMainFragment) ? (BaseMainFragment) fragment : null;
    }

    @Override
    public void onBackPressed() {
        final BaseMainFragment fragment = currentFragment();
        // super is not called. Back does nothing when no BaseMainFragment is showing or the
        // fragment is dismissable.
        if (fragment != null && !fragment.isDismissable()) {
            goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        ButterKnife.bind(this);
        MobileAppTracker.init(getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");

        // The progress bar stays visible until setStatus shows a step or the dialog is dismissed.
        mSplashProgressBar.setVisibility(View.VISIBLE);
        userSession = UserPreferences.getInstance();

        // restore state from deactivation or rotation
        if (savedInstanceState != null) {
            // A recreated activity starts with a null status field. Copying the saved status into
            // the intent lets onStart replay it through setStatus.
            getIntent().putExtra("com.dorvetec.tigomoney.KEY_STATUS",
                    savedInstanceState.getSerializable("com.dorvetec.tigomoney.KEY_STATUS"));
            flowNavigator.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeLogger.log(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved together with the navigator state so both can be restored as a pair.
        bundle.putSerializable("com.dorvetec.tigomoney.KEY_STATUS", status);
        flowNavigator.saveState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        Timber.d("MainActivity.onStart mStatus: %s ", status);

        // With bypassLogin set, every start goes straight to home.
        if (AppConfig.bypassLogin) {
            goHome();
            return;
        }

        // A non-null status means this instance has already chosen a flow. Returning to the
        // foreground does not restart it, except for SMSVERIFY when needsSplash is true.
        if (status != null) {
            switch (status) {
                case SMSVERIFY:
                    // restart from the splash screen
                    if (needsSplash) {
                        Intent intent = new Intent(this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
            return;
        }

        // Comes from newIntent or from saved state copied in onCreate.
        Status status = (Status) getIntent().getSerializableExtra("com.dorvetec.tigomoney.KEY_STATUS");
        if (status != null) {
            msisdn = UserSession.getMsisdn();
            setStatus(status);
            return;
        }


        // An active session goes home only when the links are ready and a PIN exists. Otherwise
        // the user verifies their PIN.
        if (EventLogger.hasActiveSession()) {
            UserSession.setAuthMethod("activeSession");

            if (AppLinks.isReady()) {
                if (UserSession.hasPin()) {
                    goHome();
                    return;
                }
            }

            msisdn = UserSession.getMsisdn();

            setStatus(Status.LOGGEDIN_VERIFYPIN);
        } else {
            // A stored msisdn without a session refreshes the token asynchronously. msisdn is
            // filled in before the callback arrives. With no msisdn, the user is logged out.
            if (UserSession.hasMsisdn()) {
                refreshToken();
                msisdn = UserSession.getMsisdn();
            } else {
                Timber.e("Could not verify login");
                onSessionExpired();
            }
        }
    }

    private void refreshToken() {
        Timber.d("%s.refreshToken", TAG);

        // The result arrives in onRefreshSuccess or onRefreshError.
        disposables.add(FeeRepository.getFreshToken(UserSession.getMsisdn(), UserSession.getAuthRefreshToken())
                .subscribe(
                        response -> onRefreshSuccess(response),
                        error -> onRefreshError(error)));
    }

    /**
     * A successful refresh saves the token and asks for the PIN. An unsuccessful response
     * logs the user out.
     */
    private void onRefreshSuccess(ApiResponse response) throws Exception {
        if (response.isSuccessful()) {
            // The response data is cast to AuthToken and saved before the PIN step is shown.
            EventLogger.saveToken((AuthToken) response.data);
            setStatus(Status.LOGGEDIN_VERIFYPIN);
        } else {
            onRefreshFailed();
        }
    }

    private void onRefreshFailed() {
        Timber.w("%s failed to refreshToken", TAG);
        onSessionExpired();
    }

    private void onRefreshError(Throwable error) throws Exception {
        // Errors go to ErrorHandler and leave the status unchanged.
        ErrorHandler.from(this).handle(error, TAG);
    }

    /**
     * Registration and PIN verification share the same response handling.
     */
    private void onRegisterSuccess(BaseMainFragment fragment, ApiResponse response ) throws Exception {
        handleLoginResponse(response, fragment);
    }

    private void onVerifySuccess(BaseMainFragment fragment, ApiResponse response) throws Exception {
        handleLoginResponse(response, fragment);
    }

    private void onPinVerifyError(BaseMainFragment fragment, Throwable error) throws Exception {
        handleLoginError(error, fragment);
    }

    private void onRegisterError(BaseMainFragment fragment, Throwable error) throws Exception {
        handleLoginError(error, fragment);
    }

    /**
     * Also the path for an unsuccessful token refresh and for a missing msisdn.
     */
    private void onSessionExpired() {
        EventLogger.logEvent(this, "session expiration");
        Logout.start(this);
    }

    FlowNavigator.FlowStep currentStep() {
        return flowNavigator.getCurrentStep();
    }

    /**
     * Moves on to the status that matches the account status of the msisdn.
     *
     * @param statusResult account status of the msisdn
     */
    void onStatusResult(final MsisdnStatus statusResult) {
        Timber.d("Status result: %s", statusResult.toString());
        // The msisdn from the result replaces the stored one before the next status is set.
        msisdn = statusResult.getMsisdn();

        Status nextStatus;
        switch (statusResult.getStatus()) {
            case REGISTERED:
                nextStatus = Status.VERIFYACCT;
                break;
            case UNREGISTERED:
                nextStatus = Status.FULLREGISTER;
                break;
            case ADHOC:
                nextStatus = Status.ADHOC;
                break;
            case JUVO_UNREGISTERED:
                nextStatus = Status.JUVOREGISTER;
                break;
            case TEMPORARY_PIN:
                // A temporary PIN shows that step directly, using the current status, and does not
                // call setStatus.
                FlowNavigator.FlowStep nextFlow = currentStep().getNextStep(R.id.main_temp_pin_status);
                MainArgs.ArgsBuilder mainArgsBuilder = new MainArgs.ArgsBuilder();
                mainArgsBuilder.withMsisdn(msisdn);
                mainArgsBuilder.withStatus(status);
                showStep(nextFlow, mainArgsBuilder.build());
                return;
            // An ineligible account gets a dialog and stays on the current step.
            case INELIGIBLE:
                DialogUtils.showDialog(
                        MainActivity.this,
                        R.string.error_dialog_title,
                        R.string.error_ineligible_account);
                return;
            default:
                return;
        }

        setStatus(nextStatus);
    }

    /**
     * Handles the login or registration response: goes home on success, moves to the
     * temporary PIN flow on 426, and otherwise reports the failure.
     *
     * @param response response of the login or registration call.
     * @param fragment the fragment that submitted the PIN
     */
    void handleLoginResponse(final ApiResponse<AuthToken> response, final BaseMainFragment fragment) {
        if (response.isSuccessful()) {
            final Analytics.EventBuilder builder = Analytics.newEventBuilder(this,
                    "Login Succeeded");
            builder.putProperty("msisdn", msisdn);
            builder.send();

            // Before going home, the carrier user id is copied into CarrierAuthStore.
            onRegisterSuccessRoot(contentRoot);
            CarrierAuthStore.setUserId(userSession.getCarrierIdAuthTokenUserId());
            goHome();
        } else {
            String reason;
            String message;

            int statusCode = response.status();
            // Only a 400 uses the server message as the dialog text, when it is non-empty. The
            // logged reason stays the generic invalid PIN text.
            if (statusCode == 400) {
                reason = getString(R.string.error_invalid_pin);
                message = (response.error != null && !StringUtils.isEmpty(response.error.error().message())) ?
                        response.error.error().message() :
                        getString(R.string.error_invalid_pin);
            } else if (statusCode == 426) {
                // temporary pin
                final FlowNavigator.FlowStep nextFlow = currentStep().getNextStep(R.id.login_flow_temp_pin);
                MainArgs.ArgsBuilder mainArgsBuilder = new MainArgs.ArgsBuilder();
                mainArgsBuilder.withStatus(status);
                mainArgsBuilder.withMsisdn(msisdn);
                showStep(nextFlow, mainArgsBuilder.build());
                return;
            } else if (statusCode != 600 && response.status() == 403 && response.error != null) {
                // response is invalid 403
                reason = response.error.error().message();
                message = reason;
            } else {
                // everything else
                reason = getString(R.string.error_backend_error);
                message = reason;
            }

            Analytics.EventBuilder builder = Analytics.newEventBuilder(this, "Login Failed");
            builder.putProperty("msisdn", msisdn);
            builder.putProperty("reason", reason);
            builder.send();

            Analytics.trackScreen(MainActivity.this, "Log In input Pin Error");
            // Refreshing the fragment undoes its loading state so the user can try again.
            fragment.refresh();
            DialogUtils.showMessage(this, "", message);
        }
    }

    void handleLoginError(final Throwable error, final BaseMainFragment fragment) {
        // The reason is the ApiException's full error string, or empty for any other throwable.
        String reason = (error instanceof ApiException) ? ((ApiException) error).fullErrorString : "";

        final Analytics.EventBuilder builder = Analytics.newEventBuilder(this, "Login Failed");
        builder.putProperty("msisdn", msisdn);
        builder.putProperty("reason", reason);
        builder.send();

        DialogUtils.showError(this, error, R.string.error_backend_error);
        fragment.refresh();
    }

    /**
     * The flow that {@link MainActivity} shows.
     */
    public enum Status {
        /**
         * Names are sent lowercased as the status parameter of the auth requests. Renaming a
         * constant changes what the server receives.
         */
        SMSVERIFY, FULLREGISTER, JUVOREGISTER, VERIFYACCT, LOGGEDIN_VERIFYPIN, ADHOC, TEMPORARY_PIN
    }
}
