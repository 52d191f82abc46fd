/*
 * Read-only view of a server error's message text, implemented by ErrorMessageBase.
 */
package com.dorvetec.tigomoney.model;

/**
 * The "error" object of a server error body: {"message": "..."}.
 */
public interface ErrorMessage {
    String message();
}
