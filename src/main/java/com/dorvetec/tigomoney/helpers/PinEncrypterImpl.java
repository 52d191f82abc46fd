/*
 * Hashes a PIN with a keyed MAC into hex text for the cva field.
 */
package com.dorvetec.tigomoney.helpers;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * cva = lowercase hex of HMAC-SHA256(key, pin), both UTF-8; the key is the settings' PIN key
 * (ServerSettings.pinKey()), which the wallet server shares and uses to check the value.
 */
public class PinEncrypterImpl implements PinEncrypter {

    private static final String ALGORITHM = "HmacSHA256";

    public PinEncrypterImpl(UserPreferences preferences) {
    }

    /**
     * Null for a null PIN, so that callers fall back to the plain (null) PIN.
     */
    @Override
    public String encrypt(String pin) {
        if (pin == null) {
            return null;
        }
        try {
            // Creates a fresh Mac on each call, since Mac objects are not thread-safe; the key is
            // read from the settings on every call.
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(ServerSettings.pinKey().getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] digest = mac.doFinal(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x formats a byte as unsigned two-digit hex, so -1 becomes "ff" and 10 becomes
                // "0a"; the 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // A missing algorithm or an invalid key is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
