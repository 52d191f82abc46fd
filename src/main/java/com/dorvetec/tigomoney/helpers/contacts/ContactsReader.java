package com.dorvetec.tigomoney.helpers.contacts;

/**
 * Counts the loads reading the contacts (ContactsContract.Data through the ContentResolver), so
 * that it is known whether a read is in progress.
 */
public final class ContactsReader {

    private static final ContactsReader INSTANCE = new ContactsReader();

    private int openCount;

    private ContactsReader() {
    }

    public static ContactsReader getInstance() {
        return INSTANCE;
    }

    public synchronized void open() {
        openCount++;
    }

    public synchronized void close() {
        if (openCount > 0) {
            openCount--;
        }
    }
}
