/*
 * Keeps the token clock and the one-time profile load behind the session. logAuthToken,
 * onTokenRefreshed and logRequest all land in saveToken. isTokenExpired, hasActiveSession and the
 * checks in ConnectivityChecker and DeviceUtils read the save time that saveToken records. Logout
 * resets both flags through clear.
 */
package com.dorvetec.tigomoney.helpers;

import android.content.Context;

import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.model.UserInfo;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * The session-token store, despite its name: every token the server hands out (login,
 * registration, refresh) passes through here into UserSession and UserPreferences, and the first
 * one also loads the user's profile into UserSession.
 */
public final class EventLogger {

    /**
     * A session whose token was not renewed for this long has expired; every authorised call
     * renews the token first.
     */
    static final long TOKEN_LIFETIME_MS = TimeUnit.MINUTES.toMillis(30);

    /**
     * Zero means no token has been saved since the process started or since the last clear.
     */
    private static volatile long tokenSavedAt;
    /**
     * Set before the profile request starts and cleared if the request fails, so only one request
     * runs at a time and a failed load is retried on the next token.
     */
    private static volatile boolean profileLoaded;

    private EventLogger() {
    }

    public static void logAuthToken(AuthToken token) {
        saveToken(token);
    }

    public static void onTokenRefreshed(AuthToken token) {
        saveToken(token);
    }

    public static void logRequest(AuthToken token) {
        saveToken(token);
    }

    /**
     * Sets the token and plan the request headers use, keeps the refresh token, and loads the
     * profile once the caller (which sets the msisdn and PIN right after) is done.
     */
    public static void saveToken(AuthToken token) {
        if (token == null) {
            return;
        }
        UserSession.setAuthToken(token.token());
        UserSession.setPlanType(token.planType());
        // A token that carries no refresh token keeps the one stored earlier.
        if (token.refreshToken() != null) {
            UserPreferences.getInstance().setAuthRefreshToken(token.refreshToken());
        }
        tokenSavedAt = System.currentTimeMillis();
        if (!profileLoaded) {
            // Posted to the main thread rather than run inline, so a caller on the main thread
            // finishes setting the msisdn and PIN before the profile is requested.
            AndroidSchedulers.mainThread().scheduleDirect(EventLogger::loadProfile);
        }
    }

    private static void loadProfile() {
        UserRepository repository = RepositoryFactory.getUserRepository();
        // Checked again here because several tokens can post a load before the first load runs.
        if (repository == null || profileLoaded) {
            return;
        }
        profileLoaded = true;
        repository.getUserInfo().subscribe(EventLogger::saveProfile, error -> {
            profileLoaded = false;
            Timber.w(error, "EventLogger: profile not loaded");
        });
    }

    private static void saveProfile(UserInfo info) {
        UserSession.setFirstName(info.firstName());
        UserSession.setLastName(info.lastName());
        UserSession.setFullName(info.fullName());
        UserSession.setIdNumber(info.idNumber());
        UserSession.setNationalId(info.nationalId());
    }

    public static void logEvent(Context context, String event) {
        Analytics.trackEvent(context, event);
    }

    public static boolean hasActiveSession() {
        return UserSession.hasAuthToken() && !isTokenExpired();
    }

    static boolean isTokenExpired() {
        long savedAt = tokenSavedAt;
        // Example: a token saved 31 minutes ago is expired, one saved 29 minutes ago is not, and a
        // save time of zero never is.
        return savedAt != 0 && System.currentTimeMillis() - savedAt > TOKEN_LIFETIME_MS;
    }

    /**
     * Forgets the token time and profile state; Logout clears the stored values.
     */
    static void clear() {
        tokenSavedAt = 0;
        profileLoaded = false;
    }

    /**
     * The Tigo ID login page, served by the wallet server of the settings. It ends by loading the
     * app link that TigoIdWebViewActivity intercepts.
     */
    public static String getTigoIdUrl() {
        return ServerSettings.baseUrl() + "tigoid/login";
    }
}
