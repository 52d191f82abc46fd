/*
 * A shared handle whose open and close do no work, so callers may pair them freely and call them
 * any number of times.
 */
package com.dorvetec.tigomoney.helpers.contacts;

/**
 * Opened and closed around each load of the contacts (ContactsContract.Data through the
 * ContentResolver); nothing needs to be held or tracked for it.
 */
public final class ContactsReader {

    private static final ContactsReader INSTANCE = new ContactsReader();

    private ContactsReader() {
    }

    public static ContactsReader getInstance() {
        return INSTANCE;
    }

    public void open() {
    }

    public void close() {
    }
}
