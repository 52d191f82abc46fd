package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.common.CachedValue;
import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.UserInfo;

import m.a.p_2;
import m.a.y;

public interface UserRepository {
    m.a.b changePin(String oldPin, String newPin);

    /**
     * Arguments are positional. UserRepositoryImpl names the first two temporaryPin and
     * previousPin.
     */
    m.a.b changeTemporaryPin(String pin, String temporaryPin, String newPin);

    p_2<CachedValue<Balances>> observeBalancesCache();

    y<Balances> getUserBalances();

    y<UserInfo> getUserInfo();

    y<Balances> getCachedBalancesOrUpdate();
}
