/*
 * Implements UserDao: user info, balances, and two ways to change the PIN. Every method except
 * changeTemporaryPin goes through the authorised service, and every call maps failures to
 * ApiError2 with the default table and no verifier.
 */
package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.UserDao;
import com.dorvetec.tigomoney.model.UserInfo;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;

import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

public class UserService extends BaseRemoteService implements UserDao{

    public UserService(ServicesProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public Single<UserInfo> getUserInfo() {
        return serviceProvider.getAuthorisedService()
                .flatMap(AuthorisedService::getUser)
                .compose(this::handleUserInfoError);
    }

    @Override
    public Completable changePin(String pin) {
        // Only the new PIN is sent; completion carries no result.
        return serviceProvider.getAuthorisedService()
                .flatMapCompletable(authorizedService -> authorizedService.changePin(pin))
                .compose(this::handlePinChangeError);
    }

    @Override
    public Completable changeTemporaryPin(String msisdn, String temporaryPin, String newPin) {
        // Uses the unauthorised service, unlike changePin. The request carries the literal type
        // "temporary_pin" along with the number, the temporary PIN and the new PIN.
        return serviceProvider.getUnauthorisedService()
                .flatMapCompletable(unauthorisedService -> unauthorisedService.changePin(msisdn, temporaryPin,
                        newPin, "temporary_pin"))
                .compose(this::handleTemporaryPinError);
    }

    @Override
    public Single<Balances> getUserBalances() {
        // Balances take no arguments, so the service method is passed as a method reference.
        return serviceProvider.getAuthorisedService()
                .flatMap(AuthorisedService::getBalances)
                .compose(this::handleBalancesError);
    }

    private SingleSource handleBalancesError(Single<Balances> o) {
        return handleErrors(o, null);
    }

    private SingleSource handleUserInfoError(Single<UserInfo> o) {
        return handleErrors(o, null);
    }

    private CompletableSource handleTemporaryPinError(Completable o) {
        // No verifier even on the unauthorised path, so a 401 here gives -1 as it does for the
        // authorised calls.
        return handleErrors(o, null);
    }

    private CompletableSource handlePinChangeError(Completable o) {
        return handleErrors(o, null);
    }
}
