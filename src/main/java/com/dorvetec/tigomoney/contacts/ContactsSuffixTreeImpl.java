package com.dorvetec.tigomoney.contacts;

import android.telephony.PhoneNumberUtils;

import com.dorvetec.tigomoney.helpers.Keys.Key;
import com.googlecode.concurrenttrees.common.KeyValuePair;
import com.googlecode.concurrenttrees.radix.node.NodeFactory;
import com.googlecode.concurrenttrees.suffix.ConcurrentSuffixTree;

/**
 * Suffix tree for searching Key of contacts by various strings, such as partial names or digits
 */

class ContactsSuffixTreeImpl extends ConcurrentSuffixTree<Key> implements ContactsIndex<Key> {

    ContactsSuffixTreeImpl(NodeFactory storage) {
        super(storage);
    }

    @Override
    public void addByName(String text, Key key) {
        // Stops when an entry found for text already has the same payee name, so a name is stored
        // only once per key string.
        for (KeyValuePair<Key> entry : getKeyValuePairsForKeysContaining(text)) {
            Key stored = entry.getValue();
            if (stored.getPayeeName().equals(key.getPayeeName())) return;
        }
        while (putIfAbsent(text, key) != null) text += "_";
    }

    @Override
    public void addByPhone(String text, Key key) {
        for (KeyValuePair<Key> entry : getKeyValuePairsForKeysContaining(text)) {
            Key stored = entry.getValue();
            final String digits1 = stored.getDigits();
            final String digits2 = key.getDigits();
            // PhoneNumberUtils.compare also matches numbers that differ only in formatting, so
            // those count as duplicates.
            if (PhoneNumberUtils.compare(digits1, digits2)) return;
        }
        while (putIfAbsent(text, key) != null) text += "_";
    }
}
