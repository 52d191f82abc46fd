/*
 * A static registry through which the app reaches its repositories and services. init fills every
 * field in one call and may run only once. Before init, the auth and user getters throw
 * IllegalStateException, and the other getters return null. No instances are created; all state
 * lives in static fields.
 */
package com.dorvetec.tigomoney.login;

import com.dorvetec.tigomoney.data.remote.QrPaymentRepository;
import com.dorvetec.tigomoney.domain.service.MsisdnStatusService;
import com.dorvetec.tigomoney.domain.service.PendingTransactionService;
import com.dorvetec.tigomoney.domain.service.SmsVerificationService;
import com.dorvetec.tigomoney.domain.service.TransactionHistoryService;

public class RepositoryFactory {
    private static AuthRepository authRepository;
    private static UserRepository userRepository;
    private static PendingTransactionService pendingTransactionRepository;
    private static TopUpRepository topUpRepository;
    private static BillPayRepository billCompanyRepository;
    private static TransactionHistoryService transactionHistoryRepository;
    private static ImtRepository imtRepository;
    private static SmsVerificationService tfaRepository;
    private static MsisdnStatusService msisdnStatusRepository;
    private static QrPaymentRepository apiQRRepository;
    /**
     * Set by the first init call and never cleared, so init cannot run again for the life of the
     * process.
     */
    private static boolean initialized;

    public static QrPaymentRepository getApiQRRepository() {
        return apiQRRepository;
    }

    public static AuthRepository getAuthRepository() {
        // Throws here instead of returning null, so a use before init fails at once.
        if (authRepository == null) throw new IllegalStateException("Factory has not been yet initialized");

        return authRepository;
    }

    /**
     * Unlike the auth and user getters, this getter and the other plain ones return null instead
     * of throwing when init has not run.
     */
    public static BillPayRepository getBillPayRepository() {
        return billCompanyRepository;
    }

    public static ImtRepository getImtRepository() {
        return imtRepository;
    }

    public static MsisdnStatusService getMsisdnStatusRepository() {
        return msisdnStatusRepository;
    }

    public static PendingTransactionService getPendingTransactionRepository() {
        return pendingTransactionRepository;
    }

    public static SmsVerificationService getTfaRepository() {
        return tfaRepository;
    }

    public static TopUpRepository getTopUpRepository() {
        return topUpRepository;
    }

    public static TransactionHistoryService getTransactionHistoryRepository() {
        return transactionHistoryRepository;
    }

    public static UserRepository getUserRepository() {
        // The check tests authRepository, not userRepository. init assigns both, so after init
        // this returns whatever userRepo was passed.
        if (authRepository == null) throw new IllegalStateException("Factory has not been yet initialized");

        return userRepository;
    }

    public static void init(AuthRepository authRepo,
                            UserRepository userRepo,
                            PendingTransactionService pendingTransactionRepo,
                            TopUpRepository topUpRepo,
                            BillPayRepository billRepository,
                            TransactionHistoryService historyService,
                            ImtRepository remittanceRepository,
                            SmsVerificationService smsVerificationService,
                            MsisdnStatusService msisdnStatusService,
                            QrPaymentRepository apiQRRepo) {
        // A second call fails even if the first one was passed nulls, because only the flag is
        // tested.
        if (initialized) throw new RuntimeException("Factory can be initialized only once");

        initialized = true;
        pendingTransactionRepository = pendingTransactionRepo;
        authRepository = authRepo;
        userRepository = userRepo;
        topUpRepository = topUpRepo;
        billCompanyRepository = billRepository;
        transactionHistoryRepository = historyService;
        imtRepository = remittanceRepository;
        tfaRepository = smsVerificationService;
        msisdnStatusRepository = msisdnStatusService;
        apiQRRepository = apiQRRepo;
    }
}
