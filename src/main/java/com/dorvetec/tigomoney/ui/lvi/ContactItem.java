/*
 * Renders a Keys.Key as a two-line row.
 */
package com.dorvetec.tigomoney.ui.lvi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetec.tigomoney.helpers.Keys;

/**
 * A contact, or the write-in entry that carries the typed text as its number.
 */
public class ContactItem extends ContactListItem {
    private final Keys.Key key;

    public ContactItem(Keys.Key key) {
        this.key = key;
    }

    public Keys.Key getKey() {
        return key;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // A write-in key shows its name and a stored contact shows its display name; either way
        // the number is the second line.
        String title = key.isWriteInKey() ? key.getName() : key.getDisplayName();
        return twoLines(inflater, parent, title, key.getNumber());
    }
}
