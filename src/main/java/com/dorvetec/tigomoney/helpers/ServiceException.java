/*
 * Unchecked exception that carries an integer code in a public field alongside its message.
 */
package com.dorvetec.tigomoney.helpers;

public class ServiceException extends RuntimeException {
    public final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }
}
