/*
 * The contract for user account operations: PIN and temporary PIN changes, fetching the user's
 * info, and balances either fetched directly, taken from the cache when present, or observed as
 * the cache changes.
 */
package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.common.CachedValue;
import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.UserInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface UserRepository {
    Completable changePin(String oldPin, String newPin);

    Completable changeTemporaryPin(String msisdn, String temporaryPin, String newPin);

    Observable<CachedValue<Balances>> observeBalancesCache();

    Single<Balances> getUserBalances();

    Single<UserInfo> getUserInfo();

    Single<Balances> getCachedBalancesOrUpdate();
}
