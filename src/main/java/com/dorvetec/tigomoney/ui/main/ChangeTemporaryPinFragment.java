/*
 * Screen for replacing a temporary PIN with a new one. The base class collects the PINs and calls
 * changeTemporaryPin, which chains the PIN-service change with registering the user under the new
 * PIN. When that chain completes, onPinChanged sends the host MainActivity home. The msisdn and
 * status come from fragment arguments written by MainArgs.
 */
package com.dorvetec.tigomoney.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.login.AuthRepository;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.UserPreferences;
import com.dorvetec.tigomoney.ui.home.BaseChangePinFrag;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

public class ChangeTemporaryPinFragment extends BaseChangePinFrag {

    private AuthRepository authRepository = RepositoryFactory.getAuthRepository();

    /**
     * Bridges the repository's response into the Completable emitter: a successful response
     * completes it, an unsuccessful one errors with an ApiException carrying the response status,
     * and a subscription error is passed on unchanged. The stored auth token and its expiry come
     * from UserPreferences, and the status enum's name is sent in lower case.
     */
    private void registerUser(String msisdn, String pin, UserPreferences userSession, MainActivity.Status status, CompletableEmitter emitter) throws Exception {
        authRepository.registerJuvoUser(msisdn, pin, userSession.getTigoIDAuthToken(), userSession.getTigoIdAuthTokenExpiresIn(), status.name().toLowerCase())
        .subscribe((response) -> { if (response.isSuccessful()) emitter.onComplete(); else emitter.onError(new ApiException(response.status())); }, emitter::onError);
    }

    @Override
    public Completable changeTemporaryPin(String newPin, String oldPin) {
        final String msisdn = MainArgs.getMsisdn(getArguments());
        final UserPreferences userSession = UserPreferences.getInstance();
        final MainActivity.Status status = MainArgs.getStatus(getArguments());
        // When Config enables stored PINs, the PIN entered as the old PIN is used; otherwise the
        // PIN held in UserSession takes its place.
        Completable changeTemporaryPin = pinService.changeTemporaryPin(
                        msisdn, Config.isStoredPinEnabled() ? oldPin : UserSession.getPin(), newPin);
        // andThen starts registration only after the PIN change completes, so a failed change
        // never registers; Completable.create also defers the registration call until
        // subscription.
        return changeTemporaryPin.andThen(Completable.create((emitter) -> registerUser(msisdn,newPin, userSession, status, emitter)));
    }

    @Override
    protected void onPinChanged() {
        ((MainActivity)getHostActivity()).goHome();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_change_temp_pin_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mCurrentLayout belongs to the base class and must already be set when
        // super.onViewCreated returns.
        mCurrentLayout.setHint(getString(R.string.temp_pin_hint));
    }
}
