package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.model.UserInfo;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;

import m.a.a0;
import m.a.b;
import m.a.f;
import m.a.y;

/**
 * No call here passes a verifier, so failures always use the default table: 401 gives -1, 403
 * gives -6, 503 gives -3.
 */
public class UserService extends BaseRemoteService implements UserDao{

    public UserService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public y<UserInfo> getUserInfo() {
        return serviceProvider.getAuthorisedService()
                .l(AuthorisedService::getUser)
                .d(this::handleUserInfoError);
    }

    @Override
    public b changePin(String pin) {
        return serviceProvider.getAuthorisedService()
                .m(authorizedService -> authorizedService.changePin(pin))
                .h(this::handlePinChangeError);
    }

    @Override
    public b changeTemporaryPin(String temporaryPin, String newPin, String confirmPin) {
        // Uses the unauthorised service, unlike changePin. The request carries the literal type
        // "temporary_pin" along with the new PIN and its confirmation.
        return serviceProvider.getUnauthorisedService()
                .m(unauthorisedService -> unauthorisedService.changePin(temporaryPin, newPin,
                        confirmPin, "temporary_pin"))
                .h(this::handleTemporaryPinError);
    }

    @Override
    public y<Balances> getUserBalances() {
        return serviceProvider.getAuthorisedService()
                .l(AuthorisedService::getBalances)
                .d(this::handleBalancesError);
    }

    private a0 handleBalancesError(y<Balances> o) {
        return handleErrors(o, null);
    }

    private a0 handleUserInfoError(y<UserInfo> o) {
        return handleErrors(o, null);
    }

    private f handleTemporaryPinError(b o) {
        return handleErrors(o, null);
    }

    private f handlePinChangeError(b o) {
        return handleErrors(o, null);
    }
}
