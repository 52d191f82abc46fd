package com.dorvetec.tigomoney.contacts;

import com.dorvetec.tigomoney.helpers.Keys.Key;
import com.googlecode.concurrenttrees.suffix.SuffixTree;

/**
 * Interface to search in contacts
 *
 * @param <T> type of the stored objects
 */
interface ContactsIndex <T> extends SuffixTree<T> {
    /**
     * Implementations skip a key whose name or number matches one already stored under that
     * string.
     */
    void addByName(String text, Key nameAndPhone);

    void addByPhone(String text, Key nameAndPhone);
}
