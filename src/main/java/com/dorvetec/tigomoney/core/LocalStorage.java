/*
 * Declares getters and setters for the login token and its expiry, both kept as unparsed strings.
 */
package com.dorvetec.tigomoney.core;

/**
 * Persistent values of the Tigo ID login: its token and the token's expiry as the server sent it.
 */
public interface LocalStorage {

    String getTigoIDAuthToken();

    void setTigoIDAuthToken(String token);

    String getTigoIdAuthTokenExpiresIn();

    void setTigoIdAuthTokenExpiresIn(String expiresIn);
}
