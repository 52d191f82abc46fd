/*
 * Application entry point that, on process start, prepares analytics, a notification channel, a
 * static application context, logging and the shared dependency graph. onCreate fixes the order:
 * the static context is set before initDependencies, which reads it through getAppContext. Within
 * initDependencies, UserPreferences is initialized before any getInstance call. initDependencies
 * builds one Moshi-backed NetworkClient and two schedulers, shares them across every repository
 * handed to RepositoryFactory, and registers the same analytics object as the tracker.
 */
package com.dorvetec.tigomoney;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.login.MsisdnStatusRepository;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.login.SmsCodeRepository;
import com.dorvetec.tigomoney.login.TfaVerificationRepository;
import com.dorvetec.tigomoney.data.remote.BillPayRepository;
import com.dorvetec.tigomoney.data.remote.ImtRepository;
import com.dorvetec.tigomoney.data.remote.JuvoUserRepository;
import com.dorvetec.tigomoney.data.remote.PendingTransactionRepository;
import com.dorvetec.tigomoney.data.remote.QrPaymentRepository;
import com.dorvetec.tigomoney.data.remote.TopUpRepositoryImpl;
import com.dorvetec.tigomoney.data.remote.TransactionHistoryRepository;
import com.dorvetec.tigomoney.data.remote.UserRepositoryImpl;
import com.dorvetec.tigomoney.model.remote.BillPaymentService;
import com.dorvetec.tigomoney.model.remote.ImtService;
import com.dorvetec.tigomoney.model.remote.PendingTransactionService;
import com.dorvetec.tigomoney.model.remote.QrCodeRepository;
import com.dorvetec.tigomoney.model.remote.TopUpService;
import com.dorvetec.tigomoney.model.remote.TransactionHistoryService;
import com.dorvetec.tigomoney.model.remote.UserService;
import com.dorvetec.tigomoney.network.CellNetworkSwitcher;
import com.dorvetec.tigomoney.core.network.client.NetworkClient;
import com.dorvetec.tigomoney.sms.SmsSourceImpl;
import com.dorvetec.tigomoney.data.dao.remote.SmsVerifyDao;
import com.dorvetec.tigomoney.data.dao.remote.StatusDao;
import com.dorvetec.tigomoney.helpers.AppConfig;
import com.dorvetec.tigomoney.helpers.CarrierAuthStore;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.Logger;
import com.dorvetec.tigomoney.helpers.PinEncrypterImpl;
import com.dorvetec.tigomoney.helpers.TrackerProvider;
import com.dorvetec.tigomoney.helpers.UserPreferences;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.analytics.BillPaymentAnalytics;

import com.squareup.moshi.Moshi;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public class App extends Application
{

    /**
     * Set in onCreate and never cleared; getAppContext returns null if called before that point.
     */
    private static Context appContext;

    public static Context getAppContext()
    {
        return appContext;
    }

    private void createNotificationChannel()
    {
        // Notification channels exist only from API level O (26); on older versions nothing is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // The same string serves as both the channel id and the user-visible name, with
            // default importance.
            NotificationChannel notificationChannel = new NotificationChannel("com.juvomobileinc.tigomfs.py", "com.juvomobileinc.tigomfs.py", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // In the Android vibration pattern format, values alternate between wait and vibrate
            // durations in milliseconds, starting with a wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Only delegates to the superclass; no extra context wrapping happens here.
     */
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
    }

    protected void initDependencies()
    {
        UserPreferences.init(this);
        // One encrypter instance is shared by the session and the user repositories. It must be
        // handed to UserSession before any setPin call, which otherwise throws.
        PinEncrypterImpl pinEncrypter = new PinEncrypterImpl(UserPreferences.getInstance());
        UserSession.setPinEncryptor(pinEncrypter);

        // Every repository below receives these two schedulers in the same order, io first and
        // main thread second.
        Scheduler ioScheduler = Schedulers.io();
        Scheduler uiScheduler = AndroidSchedulers.mainThread();

        Moshi moshi = new Moshi.Builder().build();
        NetworkClient prodNetworkClient = new NetworkClient(moshi);
        BillPaymentAnalytics billPaymentAnalytics = new BillPaymentAnalytics(this);
        UserService userService = new UserService(
                prodNetworkClient
        );

        CellNetworkSwitcher networkSwitcher = new CellNetworkSwitcher(ioScheduler, getApplicationContext());
        // Uses the static context, which onCreate sets before calling this method.
        SmsSourceImpl smsSource = new SmsSourceImpl(App.getAppContext());
        SmsVerifyDao smsVerifyDao = new SmsVerifyDao(prodNetworkClient);

        // TFA verification is chosen only when both the stored preference and
        // AppConfig.tfaSupported are true. The flag picks the verification repository and is also
        // passed to MsisdnStatusRepository.
        boolean verify = UserPreferences.getInstance().isTfaEnabled() && AppConfig.tfaSupported;

        // When verify is false, SmsCodeRepository gets its own new SmsVerifyDao rather than the
        // shared one, plus smsSource.
        RepositoryFactory.init(
                new JuvoUserRepository(ioScheduler, uiScheduler, UserPreferences.getInstance(), pinEncrypter),
                new UserRepositoryImpl(ioScheduler, uiScheduler, userService, billPaymentAnalytics, pinEncrypter),
                new PendingTransactionRepository(ioScheduler, uiScheduler, new PendingTransactionService(prodNetworkClient), userService, billPaymentAnalytics),
                new TopUpRepositoryImpl(ioScheduler, uiScheduler, new TopUpService(prodNetworkClient, UserPreferences.getInstance().getDeviceUid()), userService, billPaymentAnalytics),
                new BillPayRepository(ioScheduler, uiScheduler, new BillPaymentService(prodNetworkClient), userService, billPaymentAnalytics),
                new TransactionHistoryRepository(ioScheduler, uiScheduler, new TransactionHistoryService(prodNetworkClient)),
                new ImtRepository(ioScheduler, uiScheduler, new ImtService(prodNetworkClient), userService, billPaymentAnalytics, Config.westernUnionEnabled.get()),
                verify ? new TfaVerificationRepository(ioScheduler, uiScheduler, smsVerifyDao) : new SmsCodeRepository(ioScheduler, uiScheduler, new SmsVerifyDao(prodNetworkClient), smsSource),
                new MsisdnStatusRepository(ioScheduler, uiScheduler, UserPreferences.getInstance(), new StatusDao(prodNetworkClient, networkSwitcher), smsSource, smsVerifyDao, verify),
                new QrPaymentRepository(ioScheduler, uiScheduler, new QrCodeRepository(prodNetworkClient))

        );

        TrackerProvider.setTracker(billPaymentAnalytics);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();

        Analytics.initSegment(this);

        createNotificationChannel();
        App.appContext = this;


        // With only this tree planted here, Timber calls such as the network request logs print
        // nothing.
        Timber.plant(new ReleaseLogTree());

        CarrierAuthStore.init(this);

        initDependencies();

        Logger.init(this);
        Logger.start();
    }

    private static class ReleaseLogTree extends Timber.Tree
    {
        // Discards every log message.
        @Override
        protected void log(int priority, String tag, String message, Throwable t)
        {
        }
    }
}
