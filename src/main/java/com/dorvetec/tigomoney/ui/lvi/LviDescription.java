/*
 * Renders fixed text as a one-line row.
 */
package com.dorvetec.tigomoney.ui.lvi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An explanatory line.
 */
public class LviDescription extends ContactListItem {
    private final String text;

    public LviDescription(String text) {
        this.text = text;
    }

    @Override
    public boolean isEnabled() {
        // Cannot be tapped; the adapter reports this row as disabled.
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        return oneLine(inflater, parent, text);
    }
}
