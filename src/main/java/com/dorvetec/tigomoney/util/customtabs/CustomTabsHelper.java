/*
 * Binds to the Custom Tabs service of a browser found on the device and keeps the session it
 * reports, for callers that build intents with it. open launches the link in a Custom Tab when
 * such a browser exists and otherwise hands it to the given Fallback. bind and unbind are paired
 * on the same activity, and unbind does nothing if bind found no browser.
 */
package com.dorvetec.tigomoney.util.customtabs;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Opens links in a Custom Tab when a browser offers them, otherwise through the Fallback.
 */
public class CustomTabsHelper {

    public interface Fallback {
        void openUri(Activity activity, Uri uri);
    }

    private CustomTabsServiceConnection connection;
    private CustomTabsSession session;

    public void bind(Activity activity) {
        String browser = CustomTabsClient.getPackageName(activity, null);
        if (browser == null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // The session arrives asynchronously after bind, so getSession returns null until
                // then and again after a disconnect.
                session = client.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                session = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(activity, browser, connection);
    }

    public void unbind(Activity activity) {
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
            session = null;
        }
    }

    public CustomTabsSession getSession() {
        return session;
    }

    public void open(Activity activity, CustomTabsIntent intent, Uri uri, Fallback fallback) {
        // Looks up the browser again on every call instead of relying on bind, so open works even
        // when the helper was never bound.
        if (CustomTabsClient.getPackageName(activity, null) == null) {
            fallback.openUri(activity, uri);
        } else {
            intent.launchUrl(activity, uri);
        }
    }
}
