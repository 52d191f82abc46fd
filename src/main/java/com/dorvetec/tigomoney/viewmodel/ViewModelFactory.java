/*
 * Builds the app's view models for ViewModelProvider. The constructor fetches the event tracker
 * and each repository or service once. create matches the requested class against a fixed list of
 * view model types and passes each one the dependencies it needs. View models made by one factory
 * share those instances: BalanceViewModel and TransactionHistoryViewModel get the same
 * UserRepository, the three IMT view models get the same ImtRepository, and the three bill view
 * models get the same BillPayRepository. Config flags and session values are read on each create
 * call, not stored in the factory.
 */
package com.dorvetec.tigomoney.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.login.BillPayRepository;
import com.dorvetec.tigomoney.login.ImtRepository;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.login.TopUpRepository;
import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.data.remote.QrPaymentRepository;
import com.dorvetec.tigomoney.domain.service.MsisdnStatusService;
import com.dorvetec.tigomoney.domain.service.PendingTransactionService;
import com.dorvetec.tigomoney.domain.service.SmsVerificationService;
import com.dorvetec.tigomoney.domain.service.TransactionHistoryService;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.TrackerProvider;
import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.ui.home.HomeViewModel;

/**
 * Instantiates every view model common to the app components.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    // Event analytics
    private final EventTracker analytics;
    /**
     * Each field is set once in the constructor and handed to every view model that needs it.
     */
    private final PendingTransactionService pendingTransactionRepository;
    private final TopUpRepository topUpRepository;

    private final UserRepository userRepository;
    private final BillPayRepository billPayRepository;
    private final TransactionHistoryService transactionHistoryRepository;

    private final ImtRepository imtRepository;
    private final SmsVerificationService tfaRepository;
    private final MsisdnStatusService msisdnStatusRepository;
    private final QrPaymentRepository apiQrRepository;

    /**
     * All lookups happen here, once per factory, so every view model this factory creates uses the
     * dependencies obtained at construction.
     */
    public ViewModelFactory() {
        this.analytics = TrackerProvider.getTracker();
        this.pendingTransactionRepository = RepositoryFactory.getPendingTransactionRepository();
        this.topUpRepository = RepositoryFactory.getTopUpRepository();
        this.userRepository = RepositoryFactory.getUserRepository();
        this.billPayRepository = RepositoryFactory.getBillPayRepository();
        this.transactionHistoryRepository = RepositoryFactory.getTransactionHistoryRepository();
        this.imtRepository = RepositoryFactory.getImtRepository();
        this.tfaRepository = RepositoryFactory.getTfaRepository();
        this.msisdnStatusRepository = RepositoryFactory.getMsisdnStatusRepository();
        this.apiQrRepository = RepositoryFactory.getApiQRRepository();
    }

    /**
     * Tests each known class with modelClass.isAssignableFrom, in order, and returns a new
     * instance on the first match. The unchecked cast holds because a matching modelClass is the
     * created class or one of its supertypes. When modelClass is a supertype of several listed
     * classes, the earliest branch wins, so the order of these checks matters.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(PendingTransactionViewModel.class)) {
            // Config.isTokenRequired() is read on each create call, not cached in the factory; the
            // top-up and bill payment branches read it the same way.
            return (T) new PendingTransactionViewModel(
                    analytics,
                    pendingTransactionRepository,
                    Config.isTokenRequired());
        }

        if (modelClass.isAssignableFrom(TopUpViewModel.class)) {
            return (T) new TopUpViewModel(
                    analytics,
                    topUpRepository,
                    Config.isTokenRequired());
        }

        if (modelClass.isAssignableFrom(BalanceViewModel.class)) {
            return (T) new BalanceViewModel(userRepository);
        }

        if (modelClass.isAssignableFrom(BillPayViewModel.class)) {
            return (T) new BillPayViewModel(
                    billPayRepository
            );
        }

        if (modelClass.isAssignableFrom(BillPayListViewModel.class)) {
            return (T) new BillPayListViewModel(
                    billPayRepository
            );
        }

        if (modelClass.isAssignableFrom(BillPaymentViewModel.class)) {
            // Gets two flags, bill fee enabled and token required, both read at creation.
            return (T) new BillPaymentViewModel(
                    billPayRepository,
                    analytics,
                    Config.isBillFeeEnabled(),
                    Config.isTokenRequired());
        }


        if (modelClass.isAssignableFrom(ImtSenderViewModel.class)) {
            // Config.imt.getValue() is read when this view model is created.
            return (T) new ImtSenderViewModel(imtRepository, analytics, Config.imt.getValue());
        }

        if (modelClass.isAssignableFrom(ImtRegistrationViewModel.class)) {
            // Passes the national id and msisdn that UserSession holds at the moment this view
            // model is first requested.
            return (T) new ImtRegistrationViewModel(imtRepository,
                    analytics,
                    UserSession.getNationalId(),
                    UserSession.getMsisdn());
        }

        if (modelClass.isAssignableFrom(TransactionHistoryViewModel.class)) {
            return (T) new TransactionHistoryViewModel(
                    analytics,
                    transactionHistoryRepository,
                    userRepository
            );
        }

        if (modelClass.isAssignableFrom(ImtPickupViewModel.class)) {
            return (T) new ImtPickupViewModel(
                    imtRepository,
                    analytics
            );
        }

        if (modelClass.isAssignableFrom(TfaViewModel.class)) {
            return (T) new TfaViewModel(
                    tfaRepository,
                    analytics
            );
        }

        if (modelClass.isAssignableFrom(MsisdnStatusViewModel.class)) {
            return (T) new MsisdnStatusViewModel(msisdnStatusRepository, analytics);
        }

        if (modelClass.isAssignableFrom(QrScanViewModel.class)){
            // The QR scan, QR payment and home view models share the single QR repository fetched
            // in the constructor.
            return (T) new QrScanViewModel(apiQrRepository);
        }

        if (modelClass.isAssignableFrom(QrPaymentViewModel.class)){
            return (T) new QrPaymentViewModel(apiQrRepository);
        }


        if (modelClass.isAssignableFrom(HomeViewModel.class)) {
            return  (T) new HomeViewModel(apiQrRepository);
        }

        // Any class not matched above makes create throw, with the class's simple name in the
        // message.
        throw new IllegalArgumentException("View model not found for class " + modelClass.getSimpleName());

    }
}
