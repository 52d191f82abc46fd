/*
 * Final PIN step of registration: once the inherited isInputComplete check accepts the PIN, it
 * sends the phone number, birth date and national ID from the fragment arguments, along with the
 * PIN, to AuthRepository.registerNewUser. The Rx chain shows loading on subscribe and calls
 * onRefresh when it ends. A successful response sets up the session and opens home, while a failed
 * response or a thrown error shows a dialog and resets the fields. registerType must be read in
 * onCreateView before onContinue runs, and onStop disposes the pending call.
 */
package com.dorvetec.tigomoney.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.login.AuthRepository;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.model.ApiError;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.ui.DialogUtils;

import java.util.Objects;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

public class CreatePinFrag extends PinFrag {

  private final AuthRepository authRepository = RepositoryFactory.getAuthRepository();
  /**
   * Status from the arguments; its lower-cased name is sent as the registration type, so
   * FULLREGISTER becomes "fullregister".
   */
  private MainActivity.Status registerType;
  /**
   * Pending registration call, replaced by each onContinue and disposed in onStop.
   */
  private Disposable subscription;

  public CreatePinFrag() {
    masked = true;
  }

  private void onRegisterSubscribed(Disposable disposable) throws Exception {
    hideKeyboard(getView());
    showLoading();
  }

  private void handleRegisterResult(String msisdn, String dob, String nationalId, String pin,
      ApiResponse response) throws Exception {
    // Success path: the session gets the phone number and PIN, the token in response.data is
    // handed to submitRequest, and only then does the home screen open in FULLREGISTER mode.
    if (response.isSuccessful()) {
      Analytics.EventBuilder builder = Analytics.event(getContext(), "Registration Create Account Success");
      builder.put("msisdn", msisdn);
      builder.put("name", UserSession.getFirstName());
      builder.put("lastName", UserSession.getLastName());
      builder.put("dob", dob);
      builder.put("id", nationalId);
      builder.send();

      // Set the user session
      AuthToken authToken = (AuthToken) response.data;
      UserSession.setMsisdn(msisdn);
      UserSession.setPin(pin);
      submitRequest(authToken);

      getMainActivity().startHome(MainActivity.Status.FULLREGISTER);
    } else {
      Analytics.EventBuilder builder = Analytics.event(getContext(), "Registration Create Account Failed");
      builder.put("msisdn", msisdn);
      builder.put("name", UserSession.getFirstName());
      builder.put("lastName", UserSession.getLastName());
      builder.put("dob", dob);
      builder.put("id", nationalId);
      builder.put("error", response.error);
      builder.send();

      ApiError error = response.error;
      // A response that carries no ApiError falls back to the generic try-again text.
      String message = error != null ? error.getErrorMessage() : getString(R.string.error_please_try_again);
      DialogUtils.showMessage(getActivity(), "", message);
      // Resets the PIN fields, as on an invalid entry, so the user can enter a new PIN.
      refresh();
    }
  }

  private void handleRegisterError(Throwable throwable) throws Exception {
    // Errors raised by the stream, rather than an unsuccessful response, land here; the dialog
    // gets the throwable and a fallback message resource.
    DialogUtils.showError(getContext(), throwable, R.string.error_creating_acct_call611);
    refresh();
  }

  @Override
  void onContinue(Button button) {
    // isInputComplete returns false when the entered PIN is not acceptable. The fields are then reset
    // and nothing is sent.
    if (!isInputComplete()) {
      refresh();

      // Show an error and reset the pin and reenter fields
      DialogUtils.showDialog(getContext(), R.string.error_dialog_title, R.string.error_invalid_pin);
      return;
    }
    hideKeyboard(getView());

    // Initialize the values
    Bundle args = getArguments();
    // requireNonNull throws if any of these values is missing, so the screen must be opened with
    // phone number, birth date and national ID set, e.g. through RegistrationArgs.Builder.
    String msisdn = Objects.requireNonNull(MainArgs.getMsisdn(args));
    String dob = Objects.requireNonNull(RegistrationArgs.getDob(args));
    String nationalId = Objects.requireNonNull(RegistrationArgs.getNationalId(args));
    String newPin = getFieldValue();

    Timber.d("%s.onContinue msisdn: %s", screenName, msisdn);
    Timber.d("%s.onContinue dob: %s", screenName, dob);
    Timber.d("%s.onContinue nationalId: %s", screenName, nationalId);
    Timber.d("%s.onContinue newPin: %s", screenName, "****");

    // The lambdas capture the values read above, so the result handler records and stores exactly
    // the inputs that were sent.
    subscription = authRepository.registerNewUser(msisdn, dob, nationalId, newPin, null,
        session.getTigoIDAuthToken(), session.getTigoIdAuthTokenExpiresIn(), registerType.name().toLowerCase())
        .doOnSubscribe(this::onRegisterSubscribed)
        .doOnTerminate(this::onRefresh)
        .subscribe(response -> handleRegisterResult(msisdn, dob, nationalId, newPin, response),
            throwable -> handleRegisterError(throwable));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The main layout view
    View layout = super.onCreateView(inflater, container, savedInstanceState);
    mLogo.setVisibility(View.GONE);
    mTitleText.setText(getString(R.string.main_regacct_makepin_text));
    mSubtitleText.setText(getString(R.string.main_regacct_makepin_sub));
    mTitleText.setVisibility(View.VISIBLE);
    mSubtitleText.setVisibility(View.VISIBLE);
    mPinDesc.setVisibility(View.VISIBLE);
    mAlternateLink.setVisibility(View.GONE);

    Bundle args = getArguments();
    // Read at view creation rather than in onContinue; a missing status throws here.
    registerType = Objects.requireNonNull(MainArgs.getStatus(args));

    return layout;
  }

  @Override
  public void onStart() {
    super.onStart();

    Analytics.trackScreen(getContext(), "Registration Create Pin");
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  @Override
  public void onStop() {
    super.onStop();

    // Disposing on stop cancels an in-flight registration, so its result handlers don't run after
    // the screen has left view.
    disposeAll(subscription);
  }
}
