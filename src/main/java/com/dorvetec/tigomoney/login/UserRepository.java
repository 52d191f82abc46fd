package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.common.CachedValue;
import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.UserInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface UserRepository {
    io.reactivex.Completable changePin(String oldPin, String newPin);

    /**
     * Arguments are positional. UserRepositoryImpl names the first two temporaryPin and
     * previousPin.
     */
    io.reactivex.Completable changeTemporaryPin(String pin, String temporaryPin, String newPin);

    Observable<CachedValue<Balances>> observeBalancesCache();

    Single<Balances> getUserBalances();

    Single<UserInfo> getUserInfo();

    Single<Balances> getCachedBalancesOrUpdate();
}
