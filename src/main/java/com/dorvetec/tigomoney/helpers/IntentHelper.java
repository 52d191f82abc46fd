/*
 * Starts activities for URLs, map locations, an in-app web view and Wi-Fi settings. openUrl and
 * openMap go through tryStartActivity, which starts an intent only if some activity resolves it
 * and otherwise logs the failure. openMap uses that boolean result to fall back from a geo: intent
 * to a web maps URL opened through openUrl. openWebView and openWifiSettings call startActivity
 * directly.
 */
package com.dorvetec.tigomoney.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.ui.WebViewActivity;

import java.util.EnumSet;
import java.util.Locale;

import timber.log.Timber;

public class IntentHelper {
    public static void openUrl(String url, Context context) {
        tryStartActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), context);
    }

    public static void openMap(double lat, double lng, String label, Context context) {
        // When the Google Maps package is installed, the geo intent is pinned to it. Otherwise any
        // app that handles geo: may answer.
        boolean isGoogleInstalled = true;
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
        } catch (PackageManager.NameNotFoundException e) {
            isGoogleInstalled = false;
        }

        boolean hasName = !StringUtils.isBlank(label);
        String mapIntentString = "geo:0,0?q=%1$f,%2$f";
        if (hasName) {
            mapIntentString += "(%3$s)";
        }
        // Locale.ENGLISH keeps a dot in the coordinates, and %f prints six decimals. For example,
        // -25.3, -57.6 and 'Casa' give geo:0,0?q=-25.300000,-57.600000(Casa). When the label is
        // blank the pattern has no %3$s, so the label argument is ignored.
        mapIntentString = String.format(Locale.ENGLISH, mapIntentString, lat, lng, Uri.encode(label));

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapIntentString));
        if (isGoogleInstalled) {
            mapIntent.setPackage("com.google.android.apps.maps");
        }
        // If nothing handles the geo intent, the same coordinates are sent as a web URL. If that
        // URL also fails to resolve, tryStartActivity only logs it.
        if (!tryStartActivity(mapIntent, context)) {
            String generalUrl = "https://maps.google.com/maps?q=loc:%1$f,%2$f";
            if (hasName) {
                generalUrl += "(%3$s)";
            }
            generalUrl = String.format(Locale.ENGLISH, generalUrl, lat, lng, Uri.encode(label));
            openUrl(generalUrl, context);
        }
    }

    public static void openWebView(String url, Context context) {
        Intent webViewIntent = new Intent(context, WebViewActivity.class);
        webViewIntent.putExtra("com.dorvetec.tigomoney.KEY_URL", url);
        // The URL and an EnumSet of features are passed as extras under these keys; only
        // JAVASCRIPT is requested.
        webViewIntent.putExtra("com.dorvetec.tigomoney.KEY_FLAGS",
                EnumSet.of(WebViewActivity.Feature.JAVASCRIPT));
        context.startActivity(webViewIntent);
    }

    public static void openWifiSettings(Context context) {
        Analytics.trackEvent(context, "Configure Internet settings");
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Start an activity using implicit intent, but only if an activity is found
     */
    private static boolean tryStartActivity(Intent intent, Context context) {
        // resolveActivity returns null when no installed activity matches, which keeps
        // startActivity from throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        } else {
            Timber.e("IntentHelper.tryStartActivity cannot start %s", intent);
            return false;
        }
    }
}
