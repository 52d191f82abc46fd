package com.dorvetec.tigomoney.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.login.TopUpRepository;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.helpers.Logger;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.analytics.JourneyType;
import com.dorvetec.tigomoney.viewmodel.resource.ApprovalEvent;
import com.dorvetec.tigomoney.viewmodel.resource.FeeOperation;
import com.dorvetec.tigomoney.viewmodel.resource.Resource;
import com.dorvetec.tigomoney.tfa.security.SecurityCodeRequest;

import io.reactivex.disposables.Disposable;

/**
 * This class works as model and API call for the Top UP
 */
public class TopUpViewModel extends BaseViewModel {
    private final EventTracker analytics;
    private final TopUpRepository repository;
    private String msisdn;
    private long amount;
    private final boolean useToken;

    private final MutableLiveData<Boolean> feesLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> submitLoading = new MutableLiveData<>();
    private final MutableLiveData<Resource<FeeItem>> feesResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<TransactionResult>> submitResult = new MutableLiveData<>();

    private final MutableLiveData<ApprovalEvent<SecurityCodeRequest>> navigation =  new MutableLiveData<>();

    private Disposable submitJob = null;
    private Disposable feesJob = null;

    private boolean initialized = false;

    public TopUpViewModel(EventTracker analytics, TopUpRepository repository, Boolean useToken) {
        this.analytics = analytics;
        this.repository = repository;
        // Unboxing the Boolean means a null useToken throws NullPointerException here.
        this.useToken = useToken;
    }

    /**
     * Hide loading progress submitting Top UP form
     * @throws Exception
     */
    private void hideSubmitLoading() throws Exception {
        submitLoading.setValue(false);
    }

    /**
     * Analytics event call for TopUp success
     * @param txn
     * @throws Exception
     */

    private void onSubmitSuccess(TransactionResult txn) throws Exception {
        // Token events are sent only when the flow uses a security code.
        if (useToken) {
            trackEvent("Token is submitted correctly").send();
        }

        EventTracker.EventBuilder event = analytics.newEvent("Order Completed");

        // A self top-up means the destination msisdn equals the session msisdn.
        String productCategory = isSelfTopUp() ? "TopupSELF" : "TopupOTHER";
        event.put("products_category", productCategory);
        event.put("msisdn", msisdn);
        event.put("amount", amount);
        event.send();
        Logger.logEvent("Order Completed");
    }

    /**
     * Error Handling method
     * @param throwable
     */
    private void onSubmitError(Throwable throwable) {
        ApiException apiException = toRepositoryError(throwable);
        /*
         * Code 0: the token was rejected,
         * so the security code is requested again
         */
        if (apiException.code() == 0) {
            EventTracker.EventBuilder event = trackEvent("Token is submitted incorrectly");
            event.put("reason", apiException.fullErrorString);
            event.send();

            navigation.setValue(new ApprovalEvent<>(new SecurityCodeRequest(true)));
        } else {
            // Other errors are posted as the submit result
            submitResult.setValue(Resource.error(apiException));
            Logger.logEvent("Order Failed");
        }
    }

    /**
     * Returns an event tracker builder for this view model.
     * @param name
     * @return
     */
    private EventTracker.EventBuilder trackEvent(String name) {
        // Returns the builder unsent, so callers can add fields and must call send themselves.
        EventTracker.EventBuilder event = analytics.newEvent(name);
        event.put("amount", amount);
        // This is the session user's msisdn, unlike the destination msisdn sent with Order
        // Completed.
        event.put("msisdn", UserSession.getMsisdn());
        event.put("Tigo Money balance", UserSession.getBalance());
        event.put("transaction_type", JourneyType.TOP_UP.value);
        return event;
    }

    private void showFeesLoading(Disposable disposable) throws Exception {
        feesLoading.setValue(true);
    }

    private void hideFeesLoading() throws Exception {
        feesLoading.setValue(false);
    }
    /**
     * Fees Error Handling method
     * @param throwable
     * @throws Exception
     */
    private void onFeesError(Throwable throwable) throws Exception {
        feesResult.setValue(Resource.error(toRepositoryError(throwable)));
    }

    private void showSubmitLoading(Disposable disposable) throws Exception {
        submitLoading.setValue(true);
    }

    //Observe Methods

    /**
     * Observes requests to open the security code screen
     * @return
     */
    public LiveData<ApprovalEvent<SecurityCodeRequest>> getNavigation() {
        return navigation;
    }

    /**
     * Submits Top UP request.
     * Works with and without a security token.
     */
    public void submit() {
        // use navigation to redirect user to TFA

        if (useToken) {
            // With a token, nothing is sent yet. Only the security code screen is requested.
            navigation.setValue(new ApprovalEvent<>(new SecurityCodeRequest()));
        } else {
            // Without a token, the transaction goes out at once with a null token.
            sendTransaction(null);
        }
    }

    /**
     * Sends transaction details to the repository
     * @param token otp code
     */
    public void sendTransaction(String token) {

        // Repeated submits are ignored while one is running. onSubmitSuccess takes the raw
        // TransactionResult, so it sits before the result is wrapped into a Resource.
        if (isActive(submitJob)) return;

        // Sends the transaction to the repository
        submitJob = repository.sendTransaction(amount, msisdn, token)
                .doOnSubscribe(this::showSubmitLoading)
                .doAfterTerminate(this::hideSubmitLoading)
                .doOnSuccess(this::onSubmitSuccess)
                .map(Resource::success)
                .subscribe(submitResult::setValue, this::onSubmitError);
    }

    /**
     * Observes for the loading
     * @return
     */
    public LiveData<Boolean> getSubmitLoading() {
        return submitLoading;
    }

    /**
     * Observes for the transaction result
     * @return
     */
    public LiveData<Resource<TransactionResult>> getSubmitResult() {
        return submitResult;
    }


    /**
     * Disposes submit and fee jobs.
     */
    @Override
    protected void onCleared() {
        disposeAll(submitJob, feesJob);
    }

    /**
     * Fetches fees from the repository.
     */
    public void fetchFees() {
        // Only one fee request runs at a time. setRequest disposes it when the inputs change.
        if (isActive(feesJob)) {
            return;
        }

        feesJob = repository.getFees(amount, CurrencyFormatter.getCurrencyCode())
                .doOnSubscribe(this::showFeesLoading)
                .doAfterTerminate(this::hideFeesLoading)
                .map(feeItem -> Resource.successWithOperator(feeItem, FeeOperation.Operator.MULTIPLY))
                .subscribe(feesResult::setValue, this::onFeesError);
    }

    /**
     * Observes the fees loading state.
     * @return
     */
    public LiveData<Boolean> getFeesLoading() {
        return feesLoading;
    }

    /**
     * Observes the fees result.
     * @return
     */
    public LiveData<Resource<FeeItem>> getFees() {
        return feesResult;
    }

    /**
     * Initializes the view model with the given destination and amount parameters.
     * If these parameters are changed, then it disposes any running job.
     * @param msisdn
     * @param amount
     */
    public void setRequest(String msisdn, long amount) {
        this.msisdn = msisdn;
        this.amount = amount;

        // Jobs started for the old msisdn and amount are disposed, so their results are not posted
        // and the isActive guards do not block new requests.
        disposeAll(feesJob, submitJob);
        // initialized is never reset once set.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSelfTopUp() {
        // Compares the session msisdn with the destination set by setRequest.
        return UserSession.getMsisdn().equals(msisdn);
    }

}
