/*
 * Order matters in onCreate. Statics are cleared first, then the ones with a start value are
 * restored, then permissions, providers and SMS delivery are set up, and App.onCreate runs last on
 * that state. The nested shadow answers SmsRetriever.getClient with a client that needs no Play
 * services.
 */
package com.dorvetec.tigomoney;

import android.Manifest;
import android.content.Context;
import android.provider.ContactsContract;

import com.dorvetec.tigomoney.core.NetworkEvents;
import com.dorvetec.tigomoney.helpers.ServerSettings;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

import io.reactivex.subjects.BehaviorSubject;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import timber.log.Timber;
import walletserver.SmsRetrieverBroadcast;
import walletserver.SmsRetrieverClientStandIn;
import walletserver.WalletServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a phone under Robolectric (robolectric.properties names it as the application): each test is a
 * new app process, so the app's static state starts empty before App.onCreate runs as on a phone; the wallet
 * replacement server runs on this machine with its seed state, SMS texts reach the app as SMS Retriever broadcasts,
 * and the stand-in contacts provider holds the phone's contacts.
 */
public class FreshProcessApp extends App {

    /**
     * Class names are relative to the app's package. Every static field in them that is not final
     * is cleared, so each must be a boolean, a long or a reference type, or the reset throws.
     */
    private static final String[] PROCESS_STATE = {
            "App", "login.RepositoryFactory", "core.UserSession", "core.NetworkEvents", "core.network.client.NetworkClient",
            "helpers.UserPreferences", "helpers.EventLogger", "helpers.CarrierAuthStore", "helpers.Logger",
            "helpers.AppLinks", "helpers.TrackerProvider", "helpers.FontLoader", "contacts.ContactsSearchIndex"};

    /**
     * Static and outside PROCESS_STATE, so one server serves every test in the JVM.
     */
    private static WalletServer server;

    public static WalletServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = WalletServer.start(0);
                // The base URL property is set only when the server starts, and later tests keep
                // it.
                System.setProperty(ServerSettings.BASE_URL_PROPERTY, server.baseUrl());
            }
            // Runs on every onCreate, so data one test wrote on the server is gone for the next
            // test.
            server.reset();
            for (String name : PROCESS_STATE) {
                for (Field f : Class.forName("com.dorvetec.tigomoney." + name).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        // Primitive booleans get false, longs get 0L and every other field gets
                        // null, the values a fresh class load would give.
                        f.set(null, f.getType() == boolean.class ? false : f.getType() == long.class ? 0L : null);
                    }
                }
            }
            // the one state with a start value: the network-switch events start at DEFAULT
            Field events = NetworkEvents.class.getDeclaredField("networkEventsBehaviorSubject");
            events.setAccessible(true);
            // Done after the loop, which has just set this field to null.
            events.set(null, BehaviorSubject.createDefault(
                    NetworkEvents.NetworkType.DEFAULT));
            // ButterKnife's click gate starts open in a new process (a test that ended right after a click left it shut)
            Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (IOException | ReflectiveOperationException e) {
            // Wrapped unchecked, so a failed setup stops the test before the app starts.
            throw new IllegalStateException(e);
        }
        // Granted before App.onCreate, so permission checks for these three succeed without a
        // prompt.
        shadowOf(this).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(device.ContactsProvider.class, ContactsContract.AUTHORITY);
        // the manifest's providers that a phone starts with the app and Robolectric does not
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        SmsRetrieverBroadcast.install(this);
        // Timber's planted trees are static and not in the reset list, so those planted by a
        // previous test are removed before App.onCreate runs.
        Timber.uprootAll();
        // Runs last, so the app starts from the cleared statics, the reset server and the
        // providers set up above.
        super.onCreate();
    }

    /** Play services' SmsRetriever: its client cannot start without Play services, so it hands out the stand-in. */
    @Implements(SmsRetriever.class)
    public static class ShadowSmsRetriever {
        @Implementation
        protected static SmsRetrieverClient getClient(Context context) {
            return new SmsRetrieverClientStandIn(context);
        }
    }
}
