/*
 * Abstraction over PIN hashing, implemented by PinEncrypterImpl with HMAC-SHA256.
 */
package com.dorvetec.tigomoney.helpers;

/**
 * Turns a PIN into the value sent in the "cva" header; null means the plain PIN is sent instead.
 */
public interface PinEncrypter {

    String encrypt(String pin);
}
