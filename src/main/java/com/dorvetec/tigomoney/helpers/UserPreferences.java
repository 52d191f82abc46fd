/*
 * Stores session and device values in a private SharedPreferences file, served through one
 * process-wide instance. init must run first; before that, getInstance and instance return null.
 * Setters write with apply, so a new value can be read at once while the disk write happens later.
 * Getters return null or false for keys never written. The ID token methods fill the LocalStorage
 * contract, and clearSession drops the per-user keys together in one edit.
 */
package com.dorvetec.tigomoney.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvetec.tigomoney.core.LocalStorage;

import java.util.UUID;

/**
 * Values kept across app starts, in one SharedPreferences file.
 */
public class UserPreferences implements LocalStorage {

    /**
     * These strings are the stored keys; renaming one leaves any value saved under the old name
     * unread.
     */
    private static final String PREFS = "user_preferences";
    private static final String KEY_REFRESH_TOKEN = "auth_refresh_token";
    private static final String KEY_MSISDN = "msisdn";
    private static final String KEY_TFA_ENABLED = "tfa_enabled";
    private static final String KEY_CARRIER_CONFIG = "carrier_config";
    private static final String KEY_TIGO_ID_TOKEN = "tigo_id_auth_token";
    private static final String KEY_TIGO_ID_EXPIRES_IN = "tigo_id_auth_token_expires_in";
    private static final String KEY_DEVICE_UID = "device_uid";
    private static final String KEY_ACCEPTED_TERMS = "accepted_terms";
    private static final String KEY_CARRIER_ID_USER_ID = "carrier_id_auth_token_user_id";

    /**
     * Null until init runs.
     */
    private static UserPreferences instance;

    private final SharedPreferences preferences;

    private UserPreferences(Context context) {
        // Only the preferences object is kept, taken from the application context, so an Activity
        // passed to init is not held.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Safe to call more than once; the first call creates the instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new UserPreferences(context);
        }
    }

    public static UserPreferences getInstance() {
        return instance;
    }

    public static UserPreferences instance() {
        return getInstance();
    }

    public String getAuthRefreshToken() {
        return preferences.getString(KEY_REFRESH_TOKEN, null);
    }

    public void setAuthRefreshToken(String token) {
        preferences.edit().putString(KEY_REFRESH_TOKEN, token).apply();
    }

    public String getMsisdn() {
        return preferences.getString(KEY_MSISDN, null);
    }

    public void setMsisdn(String msisdn) {
        preferences.edit().putString(KEY_MSISDN, msisdn).apply();
    }

    /**
     * Off unless set: the SMS code is then read from the SMS inbox instead of the server answer.
     */
    public boolean isTfaEnabled() {
        return preferences.getBoolean(KEY_TFA_ENABLED, false);
    }

    /**
     * The carrier configuration as JSON, null until stored.
     */
    public String getCarrierConfig() {
        return preferences.getString(KEY_CARRIER_CONFIG, null);
    }

    /**
     * Created on first use and kept for the life of the installation.
     */
    public synchronized String getDeviceUid() {
        // The lock makes two first calls agree on one id instead of each saving its own UUID.
        String uid = preferences.getString(KEY_DEVICE_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            // apply updates the in-memory value at once, so a following read sees this id even
            // before it reaches disk.
            preferences.edit().putString(KEY_DEVICE_UID, uid).apply();
        }
        return uid;
    }

    @Override
    public String getTigoIDAuthToken() {
        return preferences.getString(KEY_TIGO_ID_TOKEN, null);
    }

    @Override
    public void setTigoIDAuthToken(String token) {
        preferences.edit().putString(KEY_TIGO_ID_TOKEN, token).apply();
    }

    @Override
    public String getTigoIdAuthTokenExpiresIn() {
        return preferences.getString(KEY_TIGO_ID_EXPIRES_IN, null);
    }

    @Override
    public void setTigoIdAuthTokenExpiresIn(String expiresIn) {
        preferences.edit().putString(KEY_TIGO_ID_EXPIRES_IN, expiresIn).apply();
    }

    public boolean hasAcceptedTerms() {
        return preferences.getBoolean(KEY_ACCEPTED_TERMS, false);
    }

    public void setAcceptedTerms(boolean accepted) {
        preferences.edit().putBoolean(KEY_ACCEPTED_TERMS, accepted).apply();
    }

    public String getCarrierIdAuthTokenUserId() {
        return preferences.getString(KEY_CARRIER_ID_USER_ID, null);
    }

    /**
     * Forgets the signed-in user: msisdn, refresh token and Tigo ID token. Device uid, terms and
     * settings stay.
     */
    public void clearSession() {
        // The expiry is removed with the token so no old expiry outlives it; all four removals
        // land in a single edit.
        preferences.edit()
                .remove(KEY_MSISDN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_TIGO_ID_TOKEN)
                .remove(KEY_TIGO_ID_EXPIRES_IN)
                .apply();
    }
}
