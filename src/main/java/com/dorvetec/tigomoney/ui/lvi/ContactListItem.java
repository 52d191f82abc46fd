/*
 * Base for the rows of ContactListAdapter, with helpers that fill the platform's one-line and
 * two-line list layouts.
 */
package com.dorvetec.tigomoney.ui.lvi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row of a {@link ContactListAdapter}. Each row type builds its own view.
 */
public abstract class ContactListItem {

    public abstract View getView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Headers and descriptions are not clickable.
     */
    public boolean isEnabled() {
        // Rows can be tapped unless a subclass says otherwise; the adapter asks this for each
        // position.
        return true;
    }

    /**
     * Fills text1 of android.R.layout.simple_list_item_1.
     */
    protected static View oneLine(LayoutInflater inflater, ViewGroup parent, CharSequence text) {
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }

    /**
     * Fills text1 and text2 of simple_list_item_2, with the second line below the first.
     */
    protected static View twoLines(LayoutInflater inflater, ViewGroup parent, CharSequence text1, CharSequence text2) {
        View view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text1);
        ((TextView) view.findViewById(android.R.id.text2)).setText(text2);
        return view;
    }
}
