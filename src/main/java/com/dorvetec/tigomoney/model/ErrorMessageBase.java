/*
 * Immutable base that keeps the error text given at construction and returns it unchanged from
 * message(); subclasses supply the constructor argument.
 */
package com.dorvetec.tigomoney.model;

/**
 * Holds the message; ErrorResponse.ErrorResponseAdapter reads the JSON key of the field "message".
 */
abstract class ErrorMessageBase implements ErrorMessage {

    private final String message;

    ErrorMessageBase(String message) {
        this.message = message;
    }

    @Override
    public String message() {
        return message;
    }
}
