package com.dorvetec.tigomoney.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.model.Balances;

import io.reactivex.disposables.Disposable;

/**
 * Instantiate Balance View Model and get user balance.
 */
public class BalanceViewModel extends BaseViewModel {
    MutableLiveData<Balances> balance = new MutableLiveData<>();
    private final UserRepository userRepository;

    private Disposable balanceJob;

    public BalanceViewModel(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    /**
     * Disposes the balance subscription when the view model is cleared.
     */
    @Override
    protected void onCleared() {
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
                    .subscribe(balance::postValue);
        }
        // return LiveData
        return balance;
    }
}
