package com.dorvetec.tigomoney.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.p_2;

import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.model.Balances;

import m.a.d0.b;

/**
 * Instantiate Balance View Model and get user balance.
 */
public class BalanceViewModel extends BaseViewModel {
    p_2<Balances> balance = new p_2<>();
    private final UserRepository userRepository;

    private b balanceJob;

    public BalanceViewModel(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    /**
     * Disposes the balance subscription when the view model is cleared.
     */
    @Override
    protected void d() {
        disposeAll(balanceJob);
    }

    /**
     * Observes the cached balances.
     *
     * @return
     */

    public LiveData<Balances> getBalances() {
        // Subscribes lazily on the first call and only once. Later calls reuse that subscription
        // and return the same LiveData.
        if (balanceJob == null) {
            balanceJob = userRepository
                    .observeBalancesCache()
                    .map(e -> e.value)
                    .subscribe(balance::l);
        }
        // return LiveData
        return balance;
    }
}
