/*
 * Drives the screen that claims an international money transfer for pickup. initialize stores the
 * provider and order, derives the fee, sends a metadata analytics event and publishes a
 * PickupSummary. startPickup then sends one claim call with those values and sets the in-progress
 * flag around it. The outcome goes to onPickupSuccess or onPickupError, which post a Resource into
 * the result LiveData and send analytics events. initialize must run before startPickup, because
 * the claim, the summary and most tracking read provider and remittance directly. Observers reach
 * the three LiveData fields through the Observable wrappers.
 */
package com.dorvetec.tigomoney.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.login.ImtRepository;
import com.dorvetec.tigomoney.model.ImtOrder;
import com.dorvetec.tigomoney.model.ImtProvider;
import com.dorvetec.tigomoney.model.TransactionResult;
import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.viewmodel.livedata.Observable;
import com.dorvetec.tigomoney.viewmodel.resource.Resource;

import java.util.UUID;

import io.reactivex.disposables.Disposable;

/**
 * Stores the data for the pickup screen
 */
public class ImtPickupViewModel extends BaseViewModel {

    private final ImtRepository repository;
    private final EventTracker analytics;

    /**
     * Set to true when a claim starts and back to false after it ends, whether it succeeds or
     * fails.
     */
    private final MutableLiveData<Boolean> inProgress = new MutableLiveData<>();
    /**
     * Receives either Resource.success with a PickupRequest or Resource.error with the mapped
     * ApiException.
     */
    private final MutableLiveData<Resource<PickupRequest>> result = new MutableLiveData<>();
    private final MutableLiveData<PickupSummary> summary = new MutableLiveData<>();

    /**
     * Created once per view model instance and never reassigned here, so every claim sent from
     * this instance carries the same request id, including a retry after an error.
     */
    private String requestId = UUID.randomUUID().toString();

    /**
     * Holds the claim subscription; startPickup checks it with isActive, so a second call while a
     * claim is running sends no second request.
     */
    private Disposable pickupJob;
    /**
     * Filled in by initialize; the claim, the summary and the analytics events all read these
     * fields.
     */
    private ImtOrder remittance;
    private ImtProvider provider;
    /**
     * Fee sent with the claim and shown in the summary: the order's fee, or 0 when the order
     * carries none.
     */
    private long fee;

    public ImtPickupViewModel(ImtRepository repository,
                              EventTracker analytics) {
        this.repository = repository;
        this.analytics = analytics;
    }

    /**
     * Hides the progress once the claim call finishes.
     *
     * @throws Exception
     */

    private void onPickupFinished() throws Exception {
        inProgress.setValue(false);
    }

    /**
     * Posts the pickup error and tracks the failure.
     *
     * @param throwable
     */
    private void onPickupError(Throwable throwable) {
        // Maps any throwable to an ApiException through the base class, so observers of result get
        // a single error type.
        ApiException error = toRepositoryError(throwable);
        result.setValue(Resource.error(error));

        EventTracker.EventBuilder eventBuilder = analytics.newEvent("Remittance pick up Fail");
        eventBuilder.put("reason", error);
        eventBuilder.put("Tigo Money balance", Long.toString(UserSession.getBalance()));
        // When no order has been set, the amount is reported as "-1" and the remittance id as null
        // instead of reading a missing order.
        eventBuilder.put("Remittance amount", Long.toString(remittance == null ? - 1 : remittance.localAmount()));
        eventBuilder.put("IMT remittance Id", remittance == null ? null : remittance.id());
        eventBuilder.put("Provider name", provider.name());

        eventBuilder.put("journey", provider.name());
        eventBuilder.send();

    }

    /**
     *  Posts the pickup result and tracks the success.
     * @param txn
     */
    private void onPickupSuccess(TransactionResult txn) {
        PickupRequest pickupRequest;
        // transactionId is null when no TransactionResult is delivered; the remittance id and
        // amount come from the order set in initialize.
        pickupRequest = new PickupRequest(remittance.id(), remittance, provider, remittance.localAmount(), txn == null ? null : txn.transactionId());

        result.setValue(Resource.success(pickupRequest));

        trackPickupSuccess();
    }

    /**
     * Analytics event track.
     */
    private void trackPickupSuccess() {
        EventTracker.EventBuilder eventBuilder = analytics.newEvent("Remittance pick up success");

        eventBuilder.put("Tigo Money balance", Long.toString(UserSession.getBalance()));
        eventBuilder.put("Remittance amount", Long.toString(remittance.localAmount()));
        eventBuilder.put("IMT remittance Id", remittance.id());
        eventBuilder.put("Provider name", provider.name());

        eventBuilder.put("journey", provider.name());
        eventBuilder.send();

        // A second event, "Order Completed", is sent on each successful pickup, with the category
        // fixed to IMTPickup.
        EventTracker.EventBuilder orderCompletedEvent = analytics.newEvent("Order Completed");

        orderCompletedEvent.put("products_category", "IMTPickup");
        orderCompletedEvent.put("journey", provider.name());
        orderCompletedEvent.send();
    }

    /**
     * Analytics call.
     */
    private void trackRemittanceMeta() {

        // Track remittance ID
        EventTracker.EventBuilder eventBuilder = analytics.newEvent("Remittance Id meta data");
        // Runs from initialize, so this event is sent once per initialize call, before any claim
        // is made.
        eventBuilder.put("Tigo Money balance", Long.toString(UserSession.getBalance()));
        eventBuilder.put("Remittance amount", Long.toString(remittance.localAmount()));
        eventBuilder.put("Remittance sender", remittance.sender().getName());
        eventBuilder.put("Remittance status", remittance.status());
        eventBuilder.put("journey", provider.name());

        eventBuilder.send();
    }

    /**
     * Publishes the data required to show the remittance summary.
     */
    private void publishSummary() {
        long amount = remittance.localAmount();

        // Total is amount plus fee. For a local amount of 1000 and an order fee of 50, fee is 50
        // and total is 1050; with no order fee, fee is 0 and total is 1000. hasFee tests the
        // order's own fee for null, so an order whose fee is set to 0 still gives hasFee true.
        summary.setValue(new PickupSummary(
                remittance.id(),
                provider.name(),
                provider.thumbUrl(),
                remittance.sender().country(),
                remittance.sender().getName(),
                amount,
                fee,
                amount + fee,
                remittance.fee() != null,
                !remittance.sender().isEmpty()
        ));
    }

    /**
     * Disposes IMT claim call for this remittance.
     */
    @Override
    protected void onCleared() {
        // The base cleanup runs first. Then the claim subscription is disposed, so the success,
        // error and finish handlers no longer run once the view model is cleared.
        super.onCleared();
        disposeAll(pickupJob);
    }

    /**
     * Executes IMT claim call.
     */
    public void startPickup() {
        // Returns silently while a claim is in flight. After a finished or failed claim, a new
        // call goes through with the same requestId and the current provider, order and fee.
        if (isActive(pickupJob)) {
            return;
        }

        // The flag is set before subscribing; doAfterTerminate resets it after the success or
        // error handler has run.
        inProgress.setValue(true);
        pickupJob = repository.claimImt(
                provider,
                remittance,
                requestId,
                fee)
                .doAfterTerminate(this::onPickupFinished)
                .subscribe(this::onPickupSuccess, this::onPickupError);
    }

    /**
     * Observes the result of the pickup request
     *
     * @return
     */
    public Observable<Resource<PickupRequest>> getResult() {
        return Observable.from(result);
    }

    /**
     * Initializes the {@link ImtProvider} and the {@link ImtOrder} for the order.
     *
     * @param provider The IMT provider
     * @param order    The IMT order.
     */
    public void initialize(ImtProvider provider, ImtOrder order) {
        this.provider = provider;
        this.remittance = order;

        // The fee is unboxed only when present; a missing fee counts as 0.
        this.fee = order.fee() == null ? 0 : order.fee();

        // Both calls read provider and remittance, so they must follow the assignments above.
        trackRemittanceMeta();
        publishSummary();
    }


    /**
     * Observes if a pickup process is running to show a progress bar.
     *
     * @return
     */
    public Observable<Boolean> getInProgress() {
        return Observable.from(inProgress);
    }

    /**
     * Observes the remittance summary.
     *
     * @return
     */
    public Observable<PickupSummary> getSummary() {
        return Observable.from(summary);
    }

    /**
     * Flat display model of the pickup, built by publishSummary.
     */
    public class PickupSummary {
        public final String remittanceId;
        public final String providerName;
        public final String initial;
        public final String thumbUrl;
        public final String country;
        public final String senderName;
        public final long amount;
        public final long fee;
        public final long total;
        public final boolean hasFee;
        public final boolean hasSender;

        public PickupSummary(String remittanceId, String providerName, String thumbUrl, String country, String senderName, long amount, long fee, long total, boolean hasFee, boolean hasSender) {
            this.remittanceId = remittanceId;
            this.providerName = providerName;
            // initial is the first character of the provider name, or the empty string when the
            // name is empty.
            this.initial = providerName.length() > 0 ? providerName.substring(0, 1) : "";
            this.thumbUrl = thumbUrl;
            this.country = country;
            this.senderName = senderName;
            this.amount = amount;
            this.fee = fee;
            this.total = total;
            this.hasFee = hasFee;
            this.hasSender = hasSender;
        }
    }

    /**
     * Result of a successful claim posted through result; remittanceId is remittance.id() taken at
     * the time of the claim.
     */
    public class PickupRequest {
        public final String remittanceId;
        public final ImtOrder remittance;
        public final ImtProvider provider;
        public final long amount;
        public final String transactionId;

        public PickupRequest(String remittanceId, ImtOrder remittance, ImtProvider provider, long amount, String transactionId) {
            this.remittanceId = remittanceId;
            this.remittance = remittance;
            this.provider = provider;
            this.amount = amount;
            this.transactionId = transactionId;
        }
    }
}
