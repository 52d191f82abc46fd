/*
 * Declares the reactive user calls: the profile and the balances each arrive once as a Single,
 * while the two PIN changes only report completion or failure.
 */
package com.dorvetec.tigomoney.model;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface UserDao {

    Single<UserInfo> getUserInfo();

    /**
     * pin is the new PIN (encrypted when possible); the current one goes in the request header.
     */
    Completable changePin(String pin);

    Completable changeTemporaryPin(String msisdn, String temporaryPin, String newPin);

    Single<Balances> getUserBalances();
}
