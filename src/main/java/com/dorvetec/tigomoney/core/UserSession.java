/*
 * Holds the signed-in user's session values in static fields shared by the whole process; the
 * network interceptors read them for request headers. Most accessors just get or set a field. The
 * msisdn and the refresh token fall back to UserPreferences when empty, and setting the msisdn
 * also stores it there. setPin requires setPinEncryptor to have run first, and it derives the
 * encrypted pin that the interceptors prefer. clearData resets the session in one call.
 */
package com.dorvetec.tigomoney.core;

import com.dorvetec.tigomoney.helpers.PinEncrypter;
import com.dorvetec.tigomoney.helpers.StringUtils;
import com.dorvetec.tigomoney.helpers.UserPreferences;

public class UserSession
{
    private static String sAuthToken;
    private static String sPin;
    private static String sMsisdn;
    private static String sAuthRefreshToken;
    private static String sFullName;
    private static String sIdNumber;
    private static String sClientId;
    private static String sEncryptedPin;
    /**
     * Set at startup; setPin needs it and throws while it is null.
     */
    private static PinEncrypter pinEncryptor;
    private static String segmentAnonymousId;
    private static String sNationalId;
    private static Long sBalance;
    private static String sAuthMethod;
    private static String sPlanType;
    private static String sFirstName;
    private static String sLastName;
    private static String sRegistrationDate;


    public static String getAuthMethod()
    {
        return sAuthMethod;
    }

    public static void setAuthMethod(String sAuthMethod)
    {
        UserSession.sAuthMethod = sAuthMethod;
    }

    public static String getNationalId()
    {
        return sNationalId;
    }

    public static void setNationalId(String sNationalId)
    {
        UserSession.sNationalId = sNationalId;
    }

    public static String getIdNumber()
    {
        return sIdNumber;
    }

    public static void setIdNumber(String sIdNumber)
    {
        UserSession.sIdNumber = sIdNumber;
    }

    public static String getSegmentAnonymousId()
    {
        return segmentAnonymousId;
    }

    public static void setSegmentAnonymousId(String segmentAnonymousId)
    {
        UserSession.segmentAnonymousId = segmentAnonymousId;
    }

    public static String getClientId()
    {
        return sClientId;
    }

    public static void setClientId(String clientId)
    {
        sClientId = clientId;
    }

    public static void setPinEncryptor(PinEncrypter pinEncryptor)
    {
        UserSession.pinEncryptor = pinEncryptor;
    }

    public static String getRegistrationDate()
    {
        return sRegistrationDate;
    }

    public static void setRegistrationDate(String date)
    {
        UserSession.sRegistrationDate = date;
    }


    /**
     * Leaves pinEncryptor and the values saved in UserPreferences untouched.
     */
    public static void clearData()
    {
        sRegistrationDate = null;
        sClientId = null;
        sLastName = null;
        sFirstName = null;
        sAuthToken = null;
        sPin = null;
        sMsisdn = null;
        sAuthRefreshToken = null;
        segmentAnonymousId = null;
        sEncryptedPin = null;
        sNationalId = null;
        sIdNumber = null;
        sFullName = null;
        sPlanType = null;
        sAuthMethod = null;
        // The balance becomes 0 rather than null, so after clearing, getBalance returns 0L. Every
        // other getter here returns null, except msisdn and refresh token, which reload from
        // preferences.
        sBalance = 0L;
    }


    public static String getFirstName()
    {
        return sFirstName;
    }

    public static void setFirstName(String value)
    {
        sFirstName = value;
    }

    public static String getLastName()
    {
        return sLastName;
    }

    public static void setLastName(String value)
    {
        sLastName = value;
    }

    public static String getFullName()
    {
        // Returns the stored name without leading or trailing whitespace; the field itself keeps
        // the raw value.
        return sFullName == null ? null : sFullName.trim();
    }

    public static void setFullName(String value)
    {
        sFullName = value;
    }

    public static String getAuthToken()
    {
        return sAuthToken;
    }

    public static void setAuthToken(String value)
    {
        sAuthToken = value;
    }

    public static String getAuthRefreshToken()
    {
        // An empty or missing token is read from preferences on each call until a non-empty value
        // is cached.
        if (StringUtils.isEmpty(sAuthRefreshToken))
        {
            sAuthRefreshToken = UserPreferences.getInstance().getAuthRefreshToken();
        }

        return sAuthRefreshToken;
    }

    public static String getMsisdn()
    {
        // Like the refresh token, an empty msisdn is loaded from the stored preference, so a
        // returning user is known after a restart.
        if (StringUtils.isEmpty(sMsisdn))
        {
            sMsisdn = UserPreferences.getInstance().getMsisdn();
        }
        return sMsisdn;
    }

    public static void setMsisdn(String value)
    {
        // Writes through to preferences as well, so the value outlives the process.
        sMsisdn = value;
        UserPreferences.getInstance().setMsisdn(value);
    }

    public static String getPin()
    {
        return sPin;
    }

    public static void setPin(String value)
    {
        // The plain pin is assigned before the check, so a throw leaves sPin set with
        // sEncryptedPin unchanged.
        sPin = value;

        if (pinEncryptor == null)
        {
            throw new IllegalStateException("pinEncryptor should be set before setting pin");
        }

        // The encrypted value replaces any earlier one; the auth interceptors send it under "cva"
        // instead of the plain pin.
        sEncryptedPin = pinEncryptor.encrypt(sPin);
    }

    public static boolean hasMsisdn()
    {
        // Goes through getMsisdn, so it may load the msisdn from preferences; an empty value
        // counts as absent.
        return !StringUtils.isEmpty(getMsisdn());
    }

    public static boolean hasClientId()
    {
        return !StringUtils.isEmpty(sClientId);
    }

    public static boolean hasAuthToken()
    {
        // Only null counts as absent here, so an empty token still reports true, unlike hasMsisdn
        // and hasClientId.
        return getAuthToken() != null;
    }

    public static boolean hasPin()
    {
        return getPin() != null;
    }

    public static String getEncryptedPin()
    {
        return sEncryptedPin;
    }

    public static void setsBalance(Long sBalance)
    {
        UserSession.sBalance = sBalance;
    }

    public static void setPlanType(String sPlanType)
    {
        UserSession.sPlanType = sPlanType;
    }

    public static String getPlanType()
    {
        return sPlanType;
    }

    public static Long getBalance()
    {
        return sBalance;
    }

}
